/*
 * Loads one put-out row by its serial number into a holder that implements LoanObject. It then
 * fills fee, payment and instalment fields from the contract row that the put-out names. Last, it
 * zeroes the electronic stamp-duty fee when another put-out on the same contract already has
 * status '1'. The static loader createBusinessPutOut is the only code here that touches the
 * database; the rest are getters and setters over private fields. Its three queries run in a fixed
 * order on the caller's connection, and the later two are keyed by the contract serial number read
 * in the first.
 */
package com.velvora.account.entity;

import com.velvora.account.exception.LoanException;
import com.velvora.account.write.LoanObject;
import com.velvora.are.util.DataConvert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * 业务出帐信息实体类
 */
public class BusinessPutOut implements LoanObject {
	/**业务出帐流水号*/
	private String SerialNo;
	/** 合同流水号*/
	private String ContractSerialNo;
	/** 客户编号*/
	private String CustomerID;
	/** 客户名称*/
	private String CustomerName;

	/**顶层业务品种*/
	private String TopBusinessType;
	/**业务品种*/
	private String BusinessType;
	/**业务子品种*/
	private String BusinessSubType;
	/**币种*/
	private String Currency;
	/**经办机构*/
	private String OperateOrgID;
	/**还款方式*/
	private String ReturnType;
	/**主还款方式*/
	private String MainReturnType;
	/**还款周期*/
	private String ReturnPeriod;
	/**扣款账号*/
	private String DeDuctAccNo;
	/**首选扣款账号*/
	private String DeDuctAccNo1;
	/**次选扣款账号*/
	private String DeDuctAccNo2;

	/**出帐日期*/
	private String PutOutDate;
	/**到期日期*/
	private String MaturityDate;
	/**起息日期*/
	private String BeginDate;
	/**累计提取金额*/
	private double GainAmount;
	/**累计提取次数*/
	private int GainCyc;
	/**基准利率类型*/
	private String BaseRateType;
	/**基准利率编码*/
	private String RateCode;
	/**利率区间*/
	private String RateMode;
	/**利率浮动方式*/
	private String RateFloatType;
	/**基准利率*/
	private double BaseRate;
	/**利率浮动值*/
	private double RateFloat;
	/**执行月利率（费率）*/
	private double BusinessRate;
	/**出帐金额*/
	private double BusinessSum;
	/**出帐状态*/
	private String PutOutStatus;
	/**发送财务系统日期*/
	private String SendDate;
	/**入帐机构*/
	private String StatOrgID;
	/**贷款期限*/
	private int LoanTerm;
	/**贷款期限标志*/
	private String LoanTermFlag;
	/**贴现余额 */
	private double HoldBalance;
	/**利率调整方式*/
	private String RateAdjustType;
	/** 贴现日期*/
	private String DisDate;
	/**放款帐号*/
	private String LoanAccNo ;
	/**利率浮动方式标志 */
	private String RateFloatFlag ;
	/**结息间隔 */
	private int CalcTerm ;
	/**宽限期标志 */
	private String GraceTermFlag ;
	/**宽限期 */
	private int GraceTerm ;
	/**宽限期支付方式 */
	private double GraceTermPay ;
	/**登记机构*/
	private String InputOrgID;
	/**放款比例*/
	private double Dsinteproportion ;
	/**征信管理费*/
	private double AccountFee = 0.0;
	/**账户开户费*/
	private double AccountOpenFee = 0.0;

    /** 贷款托管费*/
    private double loanTrustFee = 0.0;
    /**相关出帐流水号*/
    private String RelaPutOut = "";
    /**相关合同流水号*/
    private String relaContract = "";
    /**债券转融通交易流水号*/
    private String transSerialNo = "";
    /**受托人行号*/
    private String trustBankNo = "";
    /**贷款托管编号*/
    private String dunDepositNo = "";
	/** 电子印花税*/
	private double eDumFee = 0.0;

	/**后收费用*/
	private double backFee = 0.0;

	/**佣金*/
    private double commissionFee = 0.0;

    //印花税
    private double stampTax = 0.0;

	/** 业务经办人*/
	private String OperateUserID;

	/** 当前用户*/
	private String CurUserID = "";

	/** 出帐类型*/
	private String PutOutType;

	/**登记人*/
	private String InputUserID;

	/** 支付通知书编号*/
	private String PayNoticeNo ;

	/** 出帐渠道*/
	private String PutOutChannel;

	/** AS400结算金额*/
	private double as400Setsum = 0.0;

	/** 支付方案编号*/
	private String schemeno = "";
	/**支付方式*/
	private String paymentmode = "";
	/** 畅捷通条形码编号*/
	private String barcodeno = "";

	/** 腾讯结算凭证号*/
	private String TencentSerialno = "";
	/** 腾讯资产凭证号*/
	private String TencentAccount = "";
	/** 腾讯出账金额*/
	private double BusinessSumTencent = 0.0;
	/** 腾讯出账标记*/
	private String BankFlag = "";
	/** 用途分类*/
	private String PurposeType = "";
	/**业务申请对应的业务类型*/
	private String ApprovalBusinessType = "";
	/** 业务种类 */
	private String BusinessKind = "";
	/** 客户类型 */
	private String CustomerType = "";

	/** 小微企业标识 */
    private String LowFlag = "";
	/** 证明材料编号 */
	private String PutOutCardID = "";
	/** 白条业务申请流水号 */
	private String BWRelativeNo = "";

	/**关联出帐申请流水号  放款流水号 */
	private String RelativeSerialNo = "";

	/**基金出账计划流水号  放款流水号 */
	private String FundseRialNo = "";

	/** 分期提款标记 */
	private String AccumuLationputFlag = "";

	/** 分期放款标记 */
	private String IsAccumuLation = "";

	/**星币还贷业务标志 */
	private String XBjxhjFlag = "";
	/**星币帐户内剩余资金 */
	private double XBReturnAmount = 0.0;
	/**资金用途 */
	private String Purpose = "";
	/**额度分类 */
	private String Analyspar = "";

    /**行内贷款账号*/
    private String bankLoanSerialNo = "";
    /**银行行号*/
    private String BankCodeNo = "";
    /**线id*/
    private String LineID = "";
    /**第三方系统颗颗赚代付时传入的合作方名称*/
    private String PartnerName = "";


    /**  
    * 按出帐流水号加载出帐信息，并补充合同上的费用及支付信息
    * @param serialNo 出帐流水号
    * @param connection 数据库连接
    * @return BusinessPutOut
    * @throws com.velvora.account.exception.LoanException
    * @throws SQLException
    */
    public static BusinessPutOut createBusinessPutOut(String serialNo,Connection connection) throws SQLException, LoanException {
        // Every column read by label below must also be in this select list, or the read throws
        // SQLException. JDBC matches column labels case-insensitively, so topbusinesstype fills
        // TopBusinessType and BAR_CODE_NO fills barcodeno.
        String sql =  " Select SerialNo,ContractSerialNo,CustomerName,CustomerID,BusinessType,BusinessSubType, "
            + "Currency,OperateOrgID,MainReturnType,ReturnType,ReturnPeriod,DeDuctAccNo,DeDuctAccNo1,DeDuctAccNo2, "
            + "PutOutDate,MaturityDate,BeginDate,GainAmount,GainCyc,BaseRateType,RateCode,RateMode,RateFloatType, "
            + "BaseRate,RateFloat,BusinessRate,BusinessSum,PutOutStatus,SendDate,StatOrgID,InputOrgID,Dsinteproportion,OperateUserID, "
	        + " LoanTerm,LoanTermFlag,HoldBalance,RateAdjustType,DisDate,LoanAccNo,RateFloatFlag,CalcTerm,GraceTermFlag,GraceTerm,GraceTermPay, "
	        + " PutOutType,InputUserID,PayNoticeNo,DunDepositNo,PutOutChannel,AS400Setsum,BAR_CODE_NO,TencentSerialno,TencentAccount, "
	        + "BusinessSumTencent,BankFlag,PurposeType,BusinessKind,CustomerType,LowFlag,PutOutCardID,BWRelativeNo,RelativeSerialNo, "
	        + "Analyspar,paymentmode,Purpose,CurUserID,bankLoanSerialNo,BankCodeNo,LineID,PartnerName,ApprovalBusinessType,topbusinesstype " 
	        + " FROM Business_PutOut WHERE SerialNo=? ";
        // Stays null when the first query finds no row. The null check after the first close then
        // returns null before either contract query runs, so a caller passing an unknown serial
        // number gets null rather than an empty object.
        BusinessPutOut businessPutOut = null;
        // The serial number is bound as a parameter, not joined into the SQL text. The same ps and
        // rs variables are reused for all three queries, and each pair is closed before the
        // variables are reassigned.
        PreparedStatement ps = connection.prepareStatement(sql);
        ps.setString(1, serialNo);
        ResultSet rs = ps.executeQuery();
        // Only the first row is read, keyed on SerialNo. This method never sets AccountFee,
        // stampTax, RelaPutOut, relaContract, transSerialNo, trustBankNo, XBjxhjFlag or
        // XBReturnAmount, so they keep their field initial values.
        if (rs.next()) {
        	// Fields are filled one at a time through the setters. Adding a column therefore needs
        	// four matching edits: an entry in the select list, a field, a getter and setter pair,
        	// and a line in this block.
        	businessPutOut = new BusinessPutOut();
        	// SerialNo is the only string here set straight from the result set without
        	// DataConvert.toString. It later supplies the serialno <> ? value in the third query,
        	// so this put-out never counts against itself in the stamp-duty check.
        	businessPutOut.setSerialNo(rs.getString("SerialNo"));
        	businessPutOut.setContractSerialNo(DataConvert.toString(rs.getString("ContractSerialNo")));
            businessPutOut.setCustomerID(DataConvert.toString(rs.getString("CustomerID")));
            businessPutOut.setCustomerName(DataConvert.toString(rs.getString("CustomerName")));
        	businessPutOut.setBusinessType(DataConvert.toString(rs.getString("BusinessType")));
            businessPutOut.setBusinessSubType(DataConvert.toString(rs.getString("BusinessSubType")));
            businessPutOut.setCurrency(DataConvert.toString(rs.getString("Currency")));
            businessPutOut.setOperateOrgID(DataConvert.toString(rs.getString("OperateOrgID")));
            businessPutOut.setMainReturnType(DataConvert.toString(rs.getString("MainReturnType")));
            businessPutOut.setReturnType(DataConvert.toString(rs.getString("ReturnType")));
        	businessPutOut.setReturnPeriod(DataConvert.toString(rs.getString("ReturnPeriod")));
        	businessPutOut.setDeDuctAccNo(DataConvert.toString(rs.getString("DeDuctAccNo")));
            businessPutOut.setDeDuctAccNo1(DataConvert.toString(rs.getString("DeDuctAccNo1")));
            businessPutOut.setDeDuctAccNo2(DataConvert.toString(rs.getString("DeDuctAccNo2")));
        	// Dates are kept as the strings the database returns. No format is checked or
        	// converted here, so comparing or parsing them is left to the caller.
        	businessPutOut.setPutOutDate(DataConvert.toString(rs.getString("PutOutDate")));
            businessPutOut.setMaturityDate(DataConvert.toString(rs.getString("MaturityDate")));
            businessPutOut.setBeginDate(DataConvert.toString(rs.getString("BeginDate")));
        	// rs.getDouble and rs.getInt return 0 for SQL NULL. A missing amount, rate or term
        	// therefore reads as 0 and can't be told apart from a stored zero.
        	businessPutOut.setGainAmount(rs.getDouble("GainAmount"));
        	businessPutOut.setGainCyc(rs.getInt("GainCyc"));
            businessPutOut.setBaseRateType(DataConvert.toString(rs.getString("BaseRateType")));
            businessPutOut.setRateCode(DataConvert.toString(rs.getString("RateCode")));
            businessPutOut.setRateMode(DataConvert.toString(rs.getString("RateMode")));
            businessPutOut.setRateFloatType(DataConvert.toString(rs.getString("RateFloatType")));
        	// BaseRate, RateFloat and BusinessRate are copied as stored. None is derived from
        	// another here, so BusinessRate is not recomputed from BaseRate, RateFloat or
        	// RateFloatType.
        	businessPutOut.setBaseRate(rs.getDouble("BaseRate"));
        	businessPutOut.setRateFloat(rs.getDouble("RateFloat"));
        	businessPutOut.setBusinessRate(rs.getDouble("BusinessRate"));
        	businessPutOut.setBusinessSum(rs.getDouble("BusinessSum"));
        	businessPutOut.setStatOrgID(DataConvert.toString(rs.getString("StatOrgID")));
            businessPutOut.setInputOrgID(DataConvert.toString(rs.getString("InputOrgID")));
            // LoanTerm and LoanTermFlag are read as separate columns, and this class never
            // combines them into one period value.
            businessPutOut.setLoanTerm(rs.getInt("LoanTerm"));
            businessPutOut.setLoanTermFlag(DataConvert.toString(rs.getString("LoanTermFlag")));
            businessPutOut.setHoldBalance(rs.getDouble("HoldBalance"));
            businessPutOut.setRateAdjustType(DataConvert.toString(rs.getString("RateAdjustType")));
            businessPutOut.setDisDate(DataConvert.toString(rs.getString("DisDate")));
            businessPutOut.setLoanAccNo(DataConvert.toString(rs.getString("LoanAccNo")));
        	businessPutOut.setRateFloatFlag(DataConvert.toString(rs.getString("RateFloatFlag")));
        	businessPutOut.setCalcTerm(rs.getInt("CalcTerm"));
            businessPutOut.setGraceTermFlag(DataConvert.toString(rs.getString("GraceTermFlag")));
            businessPutOut.setGraceTerm(rs.getInt("GraceTerm"));
        	businessPutOut.setGraceTermPay(rs.getDouble("GraceTermPay"));
        	businessPutOut.setDsinteproportion(rs.getDouble("Dsinteproportion"));
        	businessPutOut.setOperateUserID(DataConvert.toString(rs.getString("OperateUserID")));
            businessPutOut.setPutOutType(DataConvert.toString(rs.getString("PutOutType")));
            businessPutOut.setPutOutStatus(DataConvert.toString(rs.getString("PutOutStatus")));
            businessPutOut.setInputUserID(DataConvert.toString(rs.getString("InputUserID")));
            businessPutOut.setSendDate(DataConvert.toString(rs.getString("SendDate")));
            businessPutOut.setPayNoticeNo(DataConvert.toString(rs.getString("PayNoticeNo")));
            // DunDepositNo replaces the field's initial "" with the converted column value, unlike
            // the other lower-case fields initialised to "", which the loader never sets.
            businessPutOut.setDunDepositNo(DataConvert.toString(rs.getString("DunDepositNo")));
            businessPutOut.setPutOutChannel(DataConvert.toString(rs.getString("PutOutChannel")));
            businessPutOut.setAs400Setsum(rs.getDouble("AS400Setsum"));
            businessPutOut.setBarcodeno(DataConvert.toString(rs.getString("BAR_CODE_NO")));
            businessPutOut.setBankFlag(DataConvert.toString(rs.getString("BankFlag")));
            businessPutOut.setTencentAccount(DataConvert.toString(rs.getString("TencentAccount")));
            businessPutOut.setTencentSerialno(DataConvert.toString(rs.getString("TencentSerialno")));
            businessPutOut.setBusinessSumTencent(DataConvert.toDouble(rs.getString("BusinessSumTencent")));
            businessPutOut.setPurposeType(DataConvert.toString(rs.getString("PurposeType")));
        	businessPutOut.setBusinessKind(DataConvert.toString(rs.getString("BusinessKind")));
        	businessPutOut.setCustomerType(DataConvert.toString(rs.getString("CustomerType")));
            businessPutOut.setLowFlag(DataConvert.toString(rs.getString("LowFlag")));
            businessPutOut.setPutOutCardID(DataConvert.toString(rs.getString("PutOutCardID")));
            businessPutOut.setBWRelativeNo(DataConvert.toString(rs.getString("BWRelativeNo")));
            businessPutOut.setRelativeSerialNo(DataConvert.toString(rs.getString("RelativeSerialNo")));
            businessPutOut.setAnalyspar(DataConvert.toString(rs.getString("Analyspar")));
            // This value may be replaced by the contract's paymentmode when the contract row is
            // read below.
            businessPutOut.setPaymentmode(DataConvert.toString(rs.getString("paymentmode")));
            businessPutOut.setPurpose(DataConvert.toString(rs.getString("Purpose")));
            businessPutOut.setBankLoanSerialNo(DataConvert.toString(rs.getString("bankLoanSerialNo")));
            businessPutOut.setBankCodeNo(DataConvert.toString(rs.getString("BankCodeNo")));
            // CurUserID starts as "" but is overwritten here, so its initial value only shows on
            // objects built without this loader.
            businessPutOut.setCurUserID(DataConvert.toString(rs.getString("CurUserID")));
            businessPutOut.setLineID(DataConvert.toString(rs.getString("LineID")));
            businessPutOut.setPartnerName(DataConvert.toString(rs.getString("PartnerName")));
            businessPutOut.setApprovalBusinessType(DataConvert.toString(rs.getString("ApprovalBusinessType")));
            businessPutOut.setTopBusinessType(DataConvert.toString(rs.getString("topbusinesstype")));
        }
        // The close comes before the null return, so the early exit also leaves the first
        // statement and cursor closed.
        rs.close();
        ps.close();
        if (businessPutOut == null) {
            return null;
        }
        //查询合同维护中的费用信息
        sql = " select BusinessType,AccountOpenFee,LoanTrustFee,EDuMFee,CommissionFee,BackFee,paymentmode,schemeno,FundseRialNo,AccumuLationputFlag,IsAccumuLation from BUSINESS_CONTRACT where SerialNo = ? ";
        // Reads the contract row whose SerialNo equals the put-out's ContractSerialNo. If none
        // matches, every contract-sourced field keeps its initial value. The fees stay 0.0, and
        // schemeno, FundseRialNo and the two instalment flags stay "". Paymentmode stays the value
        // read from the put-out row.
        ps = connection.prepareStatement(sql);
        // getContractSerialNo returns the value set above through DataConvert.toString, so this
        // query and the third one use the same key.
        ps.setString(1, businessPutOut.getContractSerialNo());
        rs = ps.executeQuery();
        if (rs.next()) {
            // These fee amounts come only from the contract, never from the put-out row. Two
            // put-outs on one contract therefore load the same fees, except the electronic
            // stamp-duty fee, which the third query may zero.
            businessPutOut.setAccountOpenFee(rs.getDouble("AccountOpenFee"));
            businessPutOut.setLoanTrustFee(rs.getDouble("LoanTrustFee"));
            // This fee may be reset to 0 by the later check for other status-'1' put-outs on the
            // same contract.
            businessPutOut.setEDumFee(rs.getDouble("EDuMFee"));
            businessPutOut.setBackFee(rs.getDouble("BackFee"));
            businessPutOut.setCommissionFee(rs.getDouble("CommissionFee"));
            
            //合同业务品种不是1140130时取合同上的支付方式
            if(!"1140130".equals(DataConvert.toString(rs.getString("BusinessType")))){
            	// The test reads BusinessType from the contract row, not the put-out's own
            	// BusinessType set earlier. For example, a contract typed 1140130 leaves the
            	// put-out's paymentmode in place. Any other contract type overwrites it, even when
            	// the put-out row had its own value.
            	businessPutOut.setPaymentmode(DataConvert.toString(rs.getString("paymentmode")));
            }
            
            // schemeno, FundseRialNo, AccumuLationputFlag and IsAccumuLation are not in the first
            // query's select list, so the contract row is their only source.
            businessPutOut.setSchemeno(DataConvert.toString(rs.getString("schemeno")));
            businessPutOut.setFundseRialNo(DataConvert.toString(rs.getString("FundseRialNo")));
            businessPutOut.setAccumuLationputFlag(DataConvert.toString(rs.getString("AccumuLationputFlag")));
            businessPutOut.setIsAccumuLation(DataConvert.toString(rs.getString("IsAccumuLation")));
        }
        rs.close();
        ps.close();
        //同一合同下已有其他出帐状态为1的出帐时，不再收取电子印花税
        sql = "select 'X' from business_putout  where contractserialno = ? and serialno <> ? and putoutstatus = '1'";
        // Only existence matters here. The query selects a constant and the code calls rs.next
        // once, so one matching row or many give the same result.
        ps = connection.prepareStatement(sql);
        // Both bound values come from this object as loaded, so the check uses the same contract
        // key as the fee query and excludes exactly this put-out's serial number.
        ps.setString(1, businessPutOut.getContractSerialNo());
        ps.setString(2, businessPutOut.getSerialNo());
        rs = ps.executeQuery();
        if (rs.next()){
        	// Any other put-out on the same contract with status '1' zeroes the fee. For example,
        	// a contract fee of 5.0 with one earlier status-'1' put-out gives this put-out 0.0.
        	businessPutOut.setEDumFee(0);
        }
        rs.close();
        ps.close();
        // The method neither commits nor closes the connection, which stays with the caller. The
        // returned object holds no statement, result set or connection.
        return businessPutOut;
    }

    /**
     * Holds the stored base rate. It is 0.0 when the column was NULL, and nothing in this class
     * derives another rate from it.
     */
    public double getBaseRate() {
        return BaseRate;
    }

    public void setBaseRate(double baseRate) {
        BaseRate = baseRate;
    }

    public String getBusinessSubType() {
        return BusinessSubType;
    }

    public void setBusinessSubType(String businessSubType) {
        BusinessSubType = businessSubType;
    }


    public double getBusinessSum() {
        return BusinessSum;
    }

    public void setBusinessSum(double businessSum) {
        BusinessSum = businessSum;
    }

    /**
     * This is the put-out's own business type. The contract's type, which decides paymentmode in
     * the loader, is not kept in any field.
     */
    public String getBusinessType() {
        return BusinessType;
    }
    
    public String getOperateUserID() {
        return OperateUserID;
    }
    public void setOperateUserID(String value) {
        OperateUserID = value;
    }
    public void setBusinessType(String businessType) {
        BusinessType = businessType;
    }

    /**
     * Keys both the contract lookup and the other put-out check in createBusinessPutOut. Changing
     * it with the setter after loading does not reload the contract-sourced fees or paymentmode.
     */
    public String getContractSerialNo() {
        return ContractSerialNo;
    }


    public void setContractSerialNo(String contractSerialNo) {
        ContractSerialNo = contractSerialNo;
    }


    public String getCustomerID() {
        return CustomerID;
    }

    public void setCustomerID(String customerID) {
        CustomerID = customerID;
    }


    public String getCustomerName() {
        return CustomerName;
    }


    public void setCustomerName(String customerName) {
        CustomerName = customerName;
    }


    public String getDeDuctAccNo() {
        return DeDuctAccNo;
    }


    public void setDeDuctAccNo(String deDuctAccNo) {
        DeDuctAccNo = deDuctAccNo;
    }


    public double getGainAmount() {
        return GainAmount;
    }


    public void setGainAmount(double gainAmount) {
        GainAmount = gainAmount;
    }


    /**
     * Read with rs.getInt, so it is 0 both for no draws recorded and for a NULL column.
     */
    public int getGainCyc() {
        return GainCyc;
    }


    public void setGainCyc(int gainCyc) {
        GainCyc = gainCyc;
    }


    public String getMaturityDate() {
        return MaturityDate;
    }


    public void setMaturityDate(String maturityDate) {
        MaturityDate = maturityDate;
    }


    public String getOperateOrgID() {
        return OperateOrgID;
    }


    public void setOperateOrgID(String operateOrgID) {
        OperateOrgID = operateOrgID;
    }


    public String getReturnType() {
        return ReturnType;
    }


    public void setReturnType(String returnType) {
        ReturnType = returnType;
    }


    public String getPutOutDate() {
        return PutOutDate;
    }

    public void setPutOutDate(String putOutDate) {
        PutOutDate = putOutDate;
    }


    public String getPutOutStatus() {
        return PutOutStatus;
    }


    public void setPutOutStatus(String putOutStatus) {
        PutOutStatus = putOutStatus;
    }


    public String getRateCode() {
        return RateCode;
    }


    public void setRateCode(String rateCode) {
        RateCode = rateCode;
    }


    public double getRateFloat() {
        return RateFloat;
    }


    public void setRateFloat(double rateFloat) {
        RateFloat = rateFloat;
    }


    public String getRateFloatType() {
        return RateFloatType;
    }


    public void setRateFloatType(String rateFloatType) {
        RateFloatType = rateFloatType;
    }


    public String getReturnPeriod() {
        return ReturnPeriod;
    }


    public void setReturnPeriod(String returnPeriod) {
        ReturnPeriod = returnPeriod;
    }


    public String getSendDate() {
        return SendDate;
    }


    public void setSendDate(String sendDate) {
        SendDate = sendDate;
    }


    /**
     * Set from the first query's own SerialNo column. Calling setSerialNo after loading refetches
     * nothing and leaves the contract-sourced fields as they were.
     */
    public String getSerialNo() {
        return SerialNo;
    }


    public void setSerialNo(String serialNo) {
        SerialNo = serialNo;
    }


    public String getCurrency() {
        return Currency;
    }


    public void setCurrency(String currency) {
        Currency = currency;
    }


    /**
     * Returned as stored. Nothing in this class recalculates it from BaseRate, RateFloat or
     * RateFloatType, so setting those later does not change it.
     */
    public double getBusinessRate() {
        return BusinessRate;
    }

    public void setBusinessRate(double businessRate) {
        BusinessRate = businessRate;
    }

    public String getBeginDate() {
        return BeginDate;
    }

    public void setBeginDate(String beginDate) {
        BeginDate = beginDate;
    }

    public String getRateMode() {
        return RateMode;
    }

    public void setRateMode(String rateMode) {
        RateMode = rateMode;
    }

    public String getMainReturnType() {
        return MainReturnType;
    }

    public void setMainReturnType(String mainReturnType) {
        MainReturnType = mainReturnType;
    }

    public String getDeDuctAccNo1() {
        return DeDuctAccNo1;
    }

    public void setDeDuctAccNo1(String deDuctAccNo1) {
        DeDuctAccNo1 = deDuctAccNo1;
    }

    public String getDeDuctAccNo2() {
        return DeDuctAccNo2;
    }

    public void setDeDuctAccNo2(String deDuctAccNo2) {
        DeDuctAccNo2 = deDuctAccNo2;
    }

    public String getDisDate() {
        return DisDate;
    }

    public void setDisDate(String disDate) {
        DisDate = disDate;
    }

    public String getLoanAccNo() {
        return LoanAccNo;
    }
    public void setLoanAccNo(String loanAccNo) {
        LoanAccNo = loanAccNo;
    }

    /**
     * Read with rs.getInt, so a NULL term arrives as 0, and LoanTermFlag is not consulted here.
     */
    public int getLoanTerm() {
        return LoanTerm;
    }

    public void setLoanTerm(int loanTerm) {
        LoanTerm = loanTerm;
    }

    public String getLoanTermFlag() {
        return LoanTermFlag;
    }

    public void setLoanTermFlag(String loanTermFlag) {
        LoanTermFlag = loanTermFlag;
    }

    public String getRateAdjustType() {
        return RateAdjustType;
    }

    public void setRateAdjustType(String rateAdjustType) {
        RateAdjustType = rateAdjustType;
    }

    public double getHoldBalance() {
        return HoldBalance;
    }

    public void setHoldBalance(double holdBalance) {
        HoldBalance = holdBalance;
    }

    public String getRateFloatFlag() {
        return RateFloatFlag;
    }

    public void setRateFloatFlag(String rateFloatFlag) {
        RateFloatFlag = rateFloatFlag;
    }

    public String getStatOrgID() {
        return StatOrgID;
    }

    public void setStatOrgID(String statOrgID) {
        StatOrgID = statOrgID;
    }

    public String getBaseRateType() {
        return BaseRateType;
    }

    public void setBaseRateType(String baseRateType) {
        BaseRateType = baseRateType;
    }

    /**
     * Read with rs.getInt like the other interval counts, so 0 may mean either a stored zero or a
     * NULL column.
     */
    public int getCalcTerm() {
        return CalcTerm;
    }

    public void setCalcTerm(int calcTerm) {
        CalcTerm = calcTerm;
    }

    public int getGraceTerm() {
        return GraceTerm;
    }

    public void setGraceTerm(int graceTerm) {
        GraceTerm = graceTerm;
    }

    public String getGraceTermFlag() {
        return GraceTermFlag;
    }

    public void setGraceTermFlag(String graceTermFlag) {
        GraceTermFlag = graceTermFlag;
    }

    public double getGraceTermPay() {
        return GraceTermPay;
    }

    public void setGraceTermPay(double graceTermPay) {
        GraceTermPay = graceTermPay;
    }

    public String getInputOrgID() {
        return InputOrgID;
    }

    public void setInputOrgID(String inputOrgID) {
        InputOrgID = inputOrgID;
    }

    public double getDsinteproportion() {
        return Dsinteproportion;
    }

    public void setDsinteproportion(double dsinteproportion) {
        Dsinteproportion = dsinteproportion;
    }

    /**
     * createBusinessPutOut does not fill this; it stays 0.0 unless a caller sets it.
     */
    public double getAccountFee() {
        return AccountFee;
    }

    public void setAccountFee(double accountFee) {
        AccountFee = accountFee;
    }

    /**
     * Comes from the contract row. It is 0.0 when no contract row matched or the column was NULL.
     */
    public double getAccountOpenFee() {
        return AccountOpenFee;
    }

    public void setAccountOpenFee(double accountOpenFee) {
        AccountOpenFee = accountOpenFee;
    }

    /**
     * Filled from the contract's LoanTrustFee column. It keeps its initial 0.0 when the put-out's
     * contract serial number matches no contract row.
     */
    public double getLoanTrustFee() {
        return loanTrustFee;
    }

    public void setLoanTrustFee(double loanTrustFee) {
        this.loanTrustFee = loanTrustFee;
    }

    /**
     * The loader never sets this. It starts as "" and changes only through setRelaPutOut.
     */
    public String getRelaPutOut() {
        return RelaPutOut;
    }

    public void setRelaPutOut(String relaPutOut) {
        RelaPutOut = relaPutOut;
    }

    /**
     * The loader never sets this either. It stays "" until setRelaContract is called.
     */
    public String getRelaContract() {
        return relaContract;
    }

    public void setRelaContract(String relaContract) {
        this.relaContract = relaContract;
    }

    public String getPutOutType() {
        return PutOutType;
    }

    public void setPutOutType(String putOutType) {
        PutOutType = putOutType;
    }

    public String getInputUserID() {
        return InputUserID;
    }

    public void setInputUserID(String inputUserID) {
        InputUserID = inputUserID;
    }

    /**
     * Not read from any query in this class, so it holds "" unless a caller sets it.
     */
    public String getTransSerialNo() {
        return transSerialNo;
    }

    public void setTransSerialNo(String transSerialNo) {
        this.transSerialNo = transSerialNo;
    }

    public String getPayNoticeNo() {
        return PayNoticeNo;
    }

    public void setPayNoticeNo(String payNoticeNo) {
        PayNoticeNo = payNoticeNo;
    }

    /**
     * Not loaded by createBusinessPutOut, so it stays "" until setTrustBankNo is called.
     */
    public String getTrustBankNo() {
        return trustBankNo;
    }

    public void setTrustBankNo(String trustBankNo) {
        this.trustBankNo = trustBankNo;
    }

    public String getDunDepositNo() {
        return dunDepositNo;
    }

    public void setDunDepositNo(String dunDepositNo) {
        this.dunDepositNo = dunDepositNo;
    }

    /**
     * After createBusinessPutOut, this is 0 whenever another put-out of the same contract has
     * status '1', whatever the contract holds.
     */
    public double getEDumFee() {
        return eDumFee;
    }

    /**
     * Setting this after loading bypasses the zeroing rule. The loader applies that rule once,
     * only inside createBusinessPutOut, after reading the contract fee.
     */
    public void setEDumFee(double eDumFee) {
        this.eDumFee = eDumFee;
    }

    /**
     * Comes only from the contract row's BackFee column, with 0.0 when that row is missing or the
     * value is NULL.
     */
    public double getBackFee() {
        return backFee;
    }

    public void setBackFee(double backFee) {
        this.backFee = backFee;
    }

    /**
     * Comes only from the contract row's CommissionFee column, with the same 0.0 fallback as the
     * other contract fees.
     */
    public double getCommissionFee() {
        return commissionFee;
    }

    public void setCommissionFee(double commissionFee) {
        this.commissionFee = commissionFee;
    }

    /**
     * createBusinessPutOut does not fill this; it stays 0.0 unless set. It is kept apart from
     * eDumFee, which is loaded from the contract.
     */
    public double getStampTax() {
        return stampTax;
    }

    public void setStampTax(double stampTax) {
        this.stampTax = stampTax;
    }

    public String getPutOutChannel() {
        return PutOutChannel;
    }

    public void setPutOutChannel(String putOutChannel) {
        PutOutChannel = putOutChannel;
    }

    /**
     * Read from the put-out row's AS400Setsum column with rs.getDouble, so NULL arrives as 0.0.
     */
    public double getAs400Setsum() {
        return as400Setsum;
    }

    public void setAs400Setsum(double as400Setsum) {
        this.as400Setsum = as400Setsum;
    }

    /**
     * Loaded only from the contract row, so it is "" when no contract matched.
     */
    public String getSchemeno() {
        return schemeno;
    }

    public void setSchemeno(String schemeno) {
        this.schemeno = schemeno;
    }

    /**
     * After createBusinessPutOut, this comes from the contract unless the contract's business type
     * is 1140130 or no contract row was found.
     */
    public String getPaymentmode() {
        return paymentmode;
    }

    /**
     * The loader calls this twice: first with the put-out value, then with the contract value
     * unless the contract type is 1140130. The later call wins.
     */
    public void setPaymentmode(String paymentmode) {
        this.paymentmode = paymentmode;
    }

    public String getBarcodeno() {
        return barcodeno;
    }

    public void setBarcodeno(String barcodeno) {
        this.barcodeno = barcodeno;
    }

    public String getTencentSerialno() {
        return TencentSerialno;
    }

    public void setTencentSerialno(String TencentSerialno) {
        this.TencentSerialno = TencentSerialno;
    }

    public String getTencentAccount() {
        return TencentAccount;
    }

    public void setTencentAccount(String TencentAccount) {
        this.TencentAccount = TencentAccount;
    }

    /**
     * Held apart from BusinessSum. Nothing here adds the two, compares them or checks one against
     * the other.
     */
    public double getBusinessSumTencent() {
        return BusinessSumTencent;
    }

    public void setBusinessSumTencent(double BusinessSumTencent) {
        this.BusinessSumTencent = BusinessSumTencent;
    }

    public String getBankFlag() {
        return BankFlag;
    }

    public void setBankFlag(String BankFlag) {
        this.BankFlag = BankFlag;
    }

    public String getPurposeType() {
        return PurposeType;
    }

    public String getApprovalBusinessType() {
        return ApprovalBusinessType;
    }

    public void setApprovalBusinessType(String approvalBusinessType) {
        ApprovalBusinessType = approvalBusinessType;
    }

    public void setPurposeType(String purposeType) {
        PurposeType = purposeType;
    }

    public String getBusinessKind() {
        return BusinessKind;
    }

    public void setBusinessKind(String businessKind) {
        BusinessKind = businessKind;
    }

    public String getCustomerType() {
        return CustomerType;
    }

    public void setCustomerType(String customerType) {
        CustomerType = customerType;
    }

    public String getLowFlag() {
        return LowFlag;
    }

    public void setLowFlag(String lowFlag) {
        LowFlag = lowFlag;
    }

    public String getPutOutCardID() {
        return PutOutCardID;
    }

    public void setPutOutCardID(String putOutCardID) {
        PutOutCardID = putOutCardID;
    }

    public String getBWRelativeNo() {
        return BWRelativeNo;
    }

    public void setBWRelativeNo(String bWRelativeNo) {
        BWRelativeNo = bWRelativeNo;
    }

    public String getRelativeSerialNo() {
        return RelativeSerialNo;
    }

    public void setRelativeSerialNo(String relativeSerialNo) {
        RelativeSerialNo = relativeSerialNo;
    }

    public String getAnalyspar() {
        return Analyspar;
    }

    public void setAnalyspar(String analyspar) {
        Analyspar = analyspar;
    }

    /**
     * Loaded only from the contract row, never from the put-out row, despite sharing its meaning
     * with RelativeSerialNo in the field note.
     */
    public String getFundseRialNo() {
        return FundseRialNo;
    }

    public void setFundseRialNo(String fundseRialNo) {
        FundseRialNo = fundseRialNo;
    }

    /**
     * A contract-sourced flag kept as the raw converted string. No values are checked or mapped
     * here.
     */
    public String getAccumuLationputFlag() {
        return AccumuLationputFlag;
    }

    public void setAccumuLationputFlag(String accumuLationputFlag) {
        AccumuLationputFlag = accumuLationputFlag;
    }

    /**
     * Like AccumuLationputFlag, this comes only from the contract and is "" when no contract row
     * matched.
     */
    public String getIsAccumuLation() {
        return IsAccumuLation;
    }

    public void setIsAccumuLation(String isAccumuLation) {
        IsAccumuLation = isAccumuLation;
    }

    public String getPurpose() {
        return Purpose;
    }

    public void setPurpose(String purpose) {
        Purpose = purpose;
    }

    /**
     * Not loaded by createBusinessPutOut, so it stays "" unless setXBjxhjFlag is called.
     */
    public String getXBjxhjFlag() {
        return XBjxhjFlag;
    }

    public void setXBjxhjFlag(String XBjxhjFlag) {
        this.XBjxhjFlag = XBjxhjFlag;
    }

    /**
     * Not loaded either, so it stays 0.0 unless setXBReturnAmount is called.
     */
    public double getXBReturnAmount() {
        return XBReturnAmount;
    }

    public void setXBReturnAmount(double XBReturnAmount) {
        this.XBReturnAmount = XBReturnAmount;
    }
    /**
     * Holds the loaded CurUserID column after createBusinessPutOut, replacing the initial "".
     */
    public String getCurUserID() {
        return CurUserID;
    }
    public void setCurUserID(String value) {
        this.CurUserID = value;
    }

    public String getBankLoanSerialNo() {
        return bankLoanSerialNo;
    }

    public void setBankLoanSerialNo(String bankLoanSerialNo) {
        this.bankLoanSerialNo = bankLoanSerialNo;
    }

    /**
     * The field has no initializer, so it is null on an object built with new until set. The
     * loader fills it from the lower-case topbusinesstype column label.
     */
    public String getTopBusinessType() {
        return TopBusinessType;
    }

    public void setTopBusinessType(String topBusinessType) {
        TopBusinessType = topBusinessType;
    }

    public String getBankCodeNo()
    {
    	return BankCodeNo;
    }

    public void setBankCodeNo(String bankCodeNo)
    {
    	BankCodeNo = bankCodeNo;
    }

	/**
	 * Loaded from the put-out row's LineID column. It shows its initial "" only on objects not
	 * built by the loader.
	 */
	public String getLineID() {
		return LineID;
	}

	public void setLineID(String lineID) {
		LineID = lineID;
	}

    /**
     * Loaded from the put-out row's PartnerName column, replacing the initial "" when
     * createBusinessPutOut builds the object.
     */
    public String getPartnerName() {
		return PartnerName;
	}

	public void setPartnerName(String partnerName) {
		PartnerName = partnerName;
	}
}

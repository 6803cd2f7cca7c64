/*
 * Builds a loan contract record from an ESB CompositeData message and rejects it with
 * InputDataException at the first rule it breaks. init reads and trims each field and sets the
 * business date. It then checks required values and derives the base and executed annual rates.
 * Next it swaps the entry user and org for those of the matching ASUser, confirms coded values
 * against code_library and Business_Type through the Transaction, and applies the repayment-type
 * rules. Both private lookup helpers return true when a code is missing, and false when it exists
 * or the value is empty. The getters and setters only read and write the fields.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.account.sysconfig.InterestRateConfig;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.NumberTools;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.context.ASUser;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.interfaces.InputDataException;
import com.dc.eai.data.CompositeData;

/**
 * Mutable holder whose double fields start at 0 on a new object and keep that value when the
 * message lacks the key, so later checks read 0 as "not supplied".
 */
public class SWContractInfo {
	/**
	 * 渠道类型
	 */
	private String InputChannel;

	/**
	 * 合同编号
	 */
	private String SerialNo;
	/**
	 * 关联额度编号 
	 */
	private String RelativeCreditNo;
	/**
	 * 批次号
	 */
	private String Bar_Code_No;
	/**
	 * 业务所属
	 */
	private String BankFlag;
	/**
	 * 授信类型
	 */
	private String PutOutType;
	/**
	 * 客户编号
	 */
	private String CustomerID;
	/**
	 * 客户类型
	 */
	private String CustomerType;
	/**
	 * 客户姓名
	 */
	private String CustomerName;
	/**
	 * 主办客户经理
	 */
	private String OperateUserID;
	/**
	 * 渠道类型代码
	 */
	private String Channel;
	/**
	 * 营销团队
	 */
	private String SaleTeamID;
	/**
	 * 业务品种
	 */
	private String BusinessType;
	/**
	 * 出账形式
	 */
	private String BusinessSubType;
	/**
	 * 方案编码
	 */
	private String SchemeNo;
	/**
	 * 担保方式
	 */
	private String VouchType;
	/**
	 * 主还款方式
	 */
	private String MainReturnType;
	/**
	 * 子还款方式
	 */
	private String ReturnType;
	/**
	 * 主还款周期
	 */
	private String ReturnPeriod;
	/**
	 * 尾款金额
	 */
	private double HoldBalance;
	/**
	 * 摊还期限
	 */
	private String CalcTerm;
	/**
	 * 申请授信金额
	 */
	private double BusinessSum;
	/**
	 * 币种
	 */
	private String Currency;
	/**
	 * 是否循环
	 */
	private String CycleFlag;
	/**
	 * 申请期限
	 */
	private String LoanTerm;
	/**
	 * 基准利率类型
	 */
	private String BaseRateType;
	/**
	 * 基准年利率 
	 */
	private double BaseRate;

	/**
	 * 利率执行方式
	 */
	private String RateMode;
	/**
	 * 利率浮动方式
	 */
	private String RateFloatType;
	/**
	 * 利率浮动
	 */
	private double RateFloat;
	/**
	 * 执行年利率
	 */
	private double BusinessRate;
	/**
	 * 利率调整方式
	 */
	private String AdjustRateType;
	/**
	 * 用途
	 */
	private String PurPose;
	/**
	 * 其他
	 */
	private String OtherPurPose;
	/**
	 * 支付方式
	 */
	private String PaymentMode;
	/**
	 * 关联受托支付协议
	 */
	private String RelativeAggreement;
	/**
	 * 其他保证方式
	 */
	private String OtherVouchType;
	/**
	 * 是否为低风险
	 */
	private String LowFlag;
	/**
	 * 保证金比例
	 */
	private double BailRatio;
	/**
	 * 保证金利率档
	 */
	private  String BailBaseRate;
	/**
	 * 平安守护申请
	 */
	private String PingAnGuard;
	/**
	 * 投向行业
	 */
	private String IndustryType;
	/**
	 * 合同是否强制执行公证
	 */
	private String NotarizationType;
	/**
	 * 入账机构
	 */
	private String InputOrgID;
	/**
	 * 入账人
	 */
	private String InputUserID;

	/**
	 * 入账日期
	 */
	private String InputDate;

	/**
	 * Needs an open Transaction for the user and code lookups. It fills every field before
	 * validating, so a thrown InputDataException can leave the object half-populated. If it fails
	 * after the ASUser step, InputUserID and InputOrgID are already replaced.
	 */
	public void init(CompositeData dataObj, Transaction SqlConn) throws Exception {
		InputChannel = DataConvert.toString((String) ESBInstance.getValue(dataObj, "CHANNEL_TYPE")); // 渠道类型
		// Text fields are converted and then trimmed, so a value made only of spaces becomes ""
		// and fails the matching required check below.
		InputChannel = InputChannel.trim();
		
		SerialNo =  DataConvert.toString((String) ESBInstance.getValue(dataObj, "CONTRACT_NO"));// 合同编号
		SerialNo = SerialNo.trim();
		
		RelativeCreditNo = DataConvert.toString((String) ESBInstance.getValue(dataObj, "CREDIT_SEQ_NO"));// 关联额度编号
		RelativeCreditNo = RelativeCreditNo.trim();
		
		Bar_Code_No = DataConvert.toString((String) ESBInstance.getValue(dataObj, "BARCODE"));// 批次号
		Bar_Code_No = Bar_Code_No.trim();
		
		BankFlag = DataConvert.toString((String) ESBInstance.getValue(dataObj, "BUSS_OWNER"));// 业务所属
		BankFlag = BankFlag.trim();
		
		PutOutType = DataConvert.toString((String) ESBInstance.getValue(dataObj, "PUTOUT_TYPE"));// 授信类型
		PutOutType = PutOutType.trim();
		
		CustomerID = DataConvert.toString((String) ESBInstance.getValue(dataObj, "CLIENT_NO"));// 客户编号
		CustomerID = CustomerID.trim();
		
		CustomerType = DataConvert.toString((String) ESBInstance.getValue(dataObj, "CLIENT_TYPE"));// 客户类型	
		CustomerType = CustomerType.trim();
		
		CustomerName = DataConvert.toString((String) ESBInstance.getValue(dataObj, "CLIENT_NAME"));// 客户姓名
		CustomerName = CustomerName.trim();
		
		OperateUserID = DataConvert.toString((String) ESBInstance.getValue(dataObj, "AUTH_UM_USER_ID"));// 主办客户经理
		OperateUserID = OperateUserID.trim();
		
		Channel = DataConvert.toString((String) ESBInstance.getValue(dataObj, "CHANNEL_CODE")); // 渠道类型代码
		Channel = Channel.trim();
		
		SaleTeamID = DataConvert.toString((String) ESBInstance.getValue(dataObj, "SALE_CHANNEL_CODE")); // 营销团队
		SaleTeamID = SaleTeamID.trim();
		
		BusinessType = DataConvert.toString((String) ESBInstance.getValue(dataObj, "BUSS_TYPE"));// 业务品种
		BusinessType = BusinessType.trim();
		
		BusinessSubType = DataConvert.toString((String) ESBInstance.getValue(dataObj, "BUSS_SUB_TYPE"));// 出账形式
		BusinessSubType = BusinessSubType.trim();
		
		SchemeNo = DataConvert.toString((String) ESBInstance.getValue(dataObj, "SCHEME_CODE"));// 方案编码
		SchemeNo = SchemeNo.trim();
		
		VouchType = DataConvert.toString((String) ESBInstance.getValue(dataObj, "ASSURE_MODE"));// 担保方式
		VouchType = VouchType.trim();
		
		// 还款计划
		MainReturnType = DataConvert.toString((String) ESBInstance.getValue(dataObj, "MAIN_REPAY_TYPE2"));// 主还款方式
		MainReturnType = MainReturnType.trim();
		// MainReturnType is passed as the second argument, the same two-argument form IS_CYCLE
		// uses with "0", so MainReturnType must be read and trimmed before this line.
		ReturnType = DataConvert.toString((String) ESBInstance.getValue(dataObj, "SUB_REPAY_TYPE2"),MainReturnType);// 子还款方式
		ReturnType = ReturnType.trim();
		ReturnPeriod = DataConvert.toString((String) ESBInstance.getValue(dataObj, "REPAY_PERIOD"));// 主还款周期
		ReturnPeriod = ReturnPeriod.trim();
		// Each numeric key is cast to Double only when present; an absent key leaves the field at
		// 0 on a new object, which the tail-balance rules below treat as no amount.
		if(ESBInstance.getValue(dataObj, "TAIL_BALANCE") != null)
			HoldBalance = (Double) ESBInstance.getValue(dataObj, "TAIL_BALANCE");	// 尾款金额
		
		// CalcTerm stays text; only whether it is empty matters to the repayment rules at the end.
		CalcTerm = DataConvert.toString((String) ESBInstance.getValue(dataObj, "TERM"));// 摊还期限
		CalcTerm = CalcTerm.trim();
		
		// An absent amount stays 0 and then fails the BusinessSum <= 0 check.
		if(ESBInstance.getValue(dataObj, "APPLY_LOAN_AMT") != null)
			BusinessSum = (Double) ESBInstance.getValue(dataObj, "APPLY_LOAN_AMT"); 	// 申请授信金额
		
		Currency =DataConvert.toString((String) ESBInstance.getValue(dataObj, "CCY"));// 币种
		Currency= Currency.trim();
		
		// CycleFlag is later checked against the YesNo code table.
		CycleFlag = DataConvert.toString((String) ESBInstance.getValue(dataObj, "IS_CYCLE"),"0");// 是否循环
		CycleFlag = CycleFlag.trim();
		
		LoanTerm =DataConvert.toString((String) ESBInstance.getValue(dataObj, "LOAN_TERM"));// 期限
		LoanTerm= LoanTerm.trim();
		
		// BaseRateType and LoanTerm together select the configured base rate further down.
		BaseRateType = DataConvert.toString((String) ESBInstance.getValue(dataObj, "TYPE"));// 基准利率类型
		BaseRateType = BaseRateType.trim();
		
		// This message value does not survive init: the configured rate replaces it once LoanTerm
		// has passed its required check.
		if(ESBInstance.getValue(dataObj, "BASIC_INT_RATE") != null)
			BaseRate =  (Double) ESBInstance.getValue(dataObj, "BASIC_INT_RATE"); 	// 基准年利率
		
		RateMode = DataConvert.toString((String) ESBInstance.getValue(dataObj, "MODE"));// 利率执行方式
		RateMode = RateMode.trim();
		
		RateFloatType = DataConvert.toString((String) ESBInstance.getValue(dataObj, "RATE_MODE"));// 利率浮动类型
		RateFloatType = RateFloatType.trim();
		
		// -1000 marks an absent spread so floating mode can tell it from a real spread of 0. The
		// marker never reaches the rate formula: floating mode rejects it, and other modes require
		// an empty RateFloatType, which skips the formula.
		if(ESBInstance.getValue(dataObj, "INT_FLOAT_SPREAD") == null){
			RateFloat = -1000;
		}else{
			RateFloat = (Double) ESBInstance.getValue(dataObj, "INT_FLOAT_SPREAD");// 利率浮动
		}
		
		// LOAN_INT_RATE survives as the executed rate only when RateFloatType is empty; otherwise
		// it is recomputed from the base rate and spread.
		if(ESBInstance.getValue(dataObj, "LOAN_INT_RATE") != null)
			BusinessRate =  (Double) ESBInstance.getValue(dataObj, "LOAN_INT_RATE"); // 执行年利率
		
		AdjustRateType = DataConvert.toString((String) ESBInstance.getValue(dataObj, "FLUCTUATION_MODE"));// 利率调整方式
		
		PurPose = DataConvert.toString((String) ESBInstance.getValue(dataObj, "USAGE"));// 用途
		PurPose = PurPose.trim();
		
		OtherPurPose = DataConvert.toString((String) ESBInstance.getValue(dataObj, "LOAN_USAGE"));// 其他用途
		OtherPurPose = OtherPurPose.trim();
		
		PaymentMode = DataConvert.toString((String) ESBInstance.getValue(dataObj, "PAY_MODE"));// 支付方式
		PaymentMode = PaymentMode.trim();
		
		RelativeAggreement = DataConvert.toString((String) ESBInstance.getValue(dataObj, "RELATIVE_LIMIT"));// 关联受托支付协议
		RelativeAggreement = RelativeAggreement.trim();
		
		OtherVouchType = DataConvert.toString((String) ESBInstance.getValue(dataObj, "GUARANTY_TYPE"));// 其他担保方式
		OtherVouchType = OtherVouchType.trim();

		LowFlag = DataConvert.toString((String) ESBInstance.getValue(dataObj, "FLAG"));// 是否为低风险
		LowFlag = LowFlag.trim();
		
		// A missing ratio stays 0 and is rejected by the BailRatio <= 0 check.
		if(ESBInstance.getValue(dataObj, "GUARANTEE_RATE") != null)
			BailRatio =  (Double) ESBInstance.getValue(dataObj, "GUARANTEE_RATE"); // 保证金比例
		
		// BailBaseRate has no required check; the code-table helper skips it when blank.
		BailBaseRate = DataConvert.toString((String) ESBInstance.getValue(dataObj,"GUARANTEE_RATE_LEVEL1"));
		BailBaseRate = BailBaseRate.trim();
		
		PingAnGuard = DataConvert.toString((String) ESBInstance.getValue(dataObj, "IS_APPLY_PA_WATCH1"));
		PingAnGuard = PingAnGuard.trim();
		
		IndustryType = DataConvert.toString((String) ESBInstance.getValue(dataObj, "LOAN_INDUSTRY_TYPE"));// 投向行业
		IndustryType = IndustryType.trim();
		
		NotarizationType = DataConvert.toString((String) ESBInstance.getValue(dataObj, "NOTARIZATION_TYPE"));// 合同是否强制执行公证
		NotarizationType = NotarizationType.trim();
		
		// This message value is overwritten by the ASUser org once the user lookup runs.
		InputOrgID = DataConvert.toString((String) ESBInstance.getValue(dataObj, "COR_BRANCH_NAME"));		// 入账机构
		InputOrgID = InputOrgID.trim();
		
		InputUserID = DataConvert.toString((String) ESBInstance.getValue(dataObj, "CREATER_NAME"));	// 入账人
		InputUserID = InputUserID.trim();
		
		// The entry date comes from the system business date, never from the message.
		InputDate = SystemConfig.getBusinessDate();	// 入账日期
			
		// 数据验证 	
		if ("".equals(getInputChannel())) 
			throw new InputDataException("渠道代码不能为空");
		// Required checks run in field order and stop at the first blank, so a message with
		// several blanks reports only the earliest. Bar_Code_No, RelativeAggreement,
		// OtherVouchType, LowFlag and BailBaseRate have no required check.
		if ("".equals(getSerialNo())) 
			throw new InputDataException("合同编号不能为空");
		if ("".equals(getRelativeCreditNo()))
			throw new InputDataException("额度编号不能为空");
		if ("".equals(getBankFlag()))
			throw new InputDataException("业务所属不能为空");
		if ("".equals(getPutOutType()))
			throw new InputDataException("授信类型不能为空");
		if ("".equals(getCustomerID()))
			throw new InputDataException("客户编号不能为空");
		if ("".equals(getCustomerType()))
			throw new InputDataException("客户类型不能为空");
		if ("".equals(getCustomerName()))
			throw new InputDataException("客户姓名不能为空");
		if ("".equals(getOperateUserID()))
			throw new InputDataException("主办客户经理不能为空");
		if ("".equals(getChannel()))
			throw new InputDataException("渠道类型代码不能为空");
		if ("".equals(getSaleTeamID()))
			throw new InputDataException("营销单位不能为空");
		if ("".equals(getBusinessType()))
			throw new InputDataException("业务品种不能为空");
		if ("".equals(getBusinessSubType()))
			throw new InputDataException("出账形式不能为空");
		if ("".equals(getSchemeNo()))
			throw new InputDataException("方案编码不能为空");
		if ("".equals(getVouchType()))
			throw new InputDataException("担保方式不能为空");
		// Numeric required checks use <= 0 because an absent value is 0; a negative amount is
		// refused the same way.
		if (getBusinessSum() <= 0)
			throw new InputDataException("申请授信金额不能为空");
		if ("".equals(getCurrency()))
			throw new InputDataException("币种不能为空");
		if ("".equals(getCycleFlag()))
			throw new InputDataException("是否循环不能为空");
		if ("".equals(getLoanTerm()))
			throw new InputDataException("申请期限不能为空");
		if ("".equals(getBaseRateType()))
			throw new InputDataException("基准利率类型不能为空");
		if ("".equals(getRateMode()))
			throw new InputDataException("利率执行方式不能为空");
		// Mode "01" needs both a float type and a spread. Any other mode forbids a float type, and
		// any spread sent is then not used in the rate.
		if ("01".equals(getRateMode())) { // 浮动
			if ("".equals(getRateFloatType()))
				throw new InputDataException("利率执行方式为浮动时利率浮动方式不能为空");
			if (getRateFloat() == -1000) {
				throw new InputDataException("利率执行方式为浮动时利率浮动浮动不能为空");
			}
		} else {
			if (!"".equals(getRateFloatType())){
				throw new InputDataException("利率执行方式为固定时利率浮动方式必须为空");
			}
				
		}
		if (!"".equals(getLoanTerm())) {
			// An empty LoanTerm has already thrown above, so this table value for the rate type
			// and term replaces whatever BASIC_INT_RATE carried.
			BaseRate = InterestRateConfig.getBaseRateVaue(getBaseRateType(),
					DataConvert.toInt(getLoanTerm()));
		}
		// A base rate of 0 stops processing here, before any executed rate is derived from it.
		if (BaseRate == 0)
			throw new InputDataException("基准年利率不能为空");

		// 未指定浮动方式时保留报文中的执行年利率
		if (!"".equals(RateFloatType) && BaseRate >= 0) {
			// Percentage float scales the base: BaseRate 4.35 with RateFloat 10 gives 4.35 × (1 +
			// 0.10) = 4.785, rounded by NumberTools.round with 7 as its second argument.
			if ("01".equals(getRateFloatType())) { // 浮动百分比
				BusinessRate = NumberTools.round(BaseRate * (1 + RateFloat/100), 7);
			} else {
				// Any other float type adds RateFloat/100 to the base: BaseRate 4.35 with
				// RateFloat 10 gives 4.35 + 0.1 = 4.45.
				BusinessRate = NumberTools.round(BaseRate + RateFloat/100, 7);
			}
		}
		// The executed rate must end positive; a percentage spread of -100 turns 4.35 into 4.35 ×
		// 0 = 0 and is refused, as is a fixed-mode message without LOAN_INT_RATE.
		if (BusinessRate <= 0)
			throw new InputDataException("执行年利率必须大于0");

		if ("".equals(getAdjustRateType()))
			throw new InputDataException("利率调整方式不能为空");
		if ("".equals(getPurPose()))
			throw new InputDataException("用途不能为空");
		// When PurPose is 205, the choice the message calls "other", OtherPurPose becomes
		// required.
		if ("205".equals(getPurPose()) && "".equals(getOtherPurPose()))
			throw new InputDataException("授信用途选择其他时，其他用途为必输");
		if ("".equals(getPaymentMode()))
			throw new InputDataException("支付方式不能为空");
		if ("".equals(getNotarizationType()))
			throw new InputDataException("合同是否强制执行公证不能为空");
		if (getBailRatio() <= 0)
			throw new InputDataException("保证金比例不能为空");
		if ("".equals(getPingAnGuard()))
			throw new InputDataException("平安守护不能为空");
		if ("".equals(getIndustryType()))
			throw new InputDataException("投向行业不能为空");
		if ("".equals(getMainReturnType()))
			throw new InputDataException("主还款方式不能为空");
		if ("".equals(getReturnType()))
			throw new InputDataException("还款方式不能为空");
		if ("".equals(getReturnPeriod()))
			throw new InputDataException("还款周期不能为空");
		if("".equals(getInputUserID()))
			throw new InputDataException("登记人不能为空");
		if("".equals(getInputDate()))
			throw new InputDataException("登记日期不能为空");
		// The user is looked up by the trimmed CREATER_NAME value; its UserID and OrgID then
		// replace both fields, and the COR_BRANCH_NAME value is discarded.
		ASUser auser = new ASUser(InputUserID, SqlConn);
		InputUserID = auser.UserID;
		InputOrgID = auser.OrgID;

		// Each code check throws when the helper reports the item missing or not in use. Blank
		// values skip the lookup, which matters only for the optional RateFloatType, LowFlag and
		// BailBaseRate.
		if (changeCodeTrance(SqlConn, "BankFlag", getBankFlag()))
			throw new InputDataException("业务所属无此代码项");
		if (changeCodeTrance(SqlConn, "PutOutType", getPutOutType()))
			throw new InputDataException("授信类型无此代码项");
		if (changeCodeTrance(SqlConn, "CustomerType", getCustomerType()))
			throw new InputDataException("客户类型无此代码项");
		// Channel codes come from a fixed query narrowed by attribute1; the helper appends the
		// ItemNo condition to it.
		if (checkCodeBySql(SqlConn,
				"select 1 from code_library where codeno='Channel' and attribute1='SWPM'",
				getChannel()))
			throw new InputDataException("渠道类型无此代码项");
		// The business type must exist in Business_Type, that is, the query must return "1".
		if (!"1".equals(DataConvert.toString(SqlConn
				.getString("select 1 from Business_Type where typeno='"
						+ escapeSql(getBusinessType()) + "'"))))
			throw new InputDataException("该业务品种在系统中未定义");
		if("050".equals(getPutOutType())){
			String sql_busi_limit = "select BusinessSubType from business_contract where serialno = '"
					+ escapeSql(getRelativeCreditNo()) + "'";
			String BusinessSubType = DataConvert.toString(SqlConn
					.getString(sql_busi_limit));
			// For PutOutType 050, the sub-type minus its first character and last three must occur
			// in the linked contract's BusinessSubType; for example "X123ABC" yields "123".
			if(BusinessSubType.indexOf(getBusinessSubType().substring(1,getBusinessSubType().length()-3))<0)
				throw new InputDataException("关联额度不允许使用该出账形式");
		}
		// The query already fixes ItemNo to '99' and the helper adds ItemNo equal to the value, so
		// only a SchemeNo of 99 can match.
		if (checkCodeBySql(SqlConn,
				"select 1 from CODE_LIBRARY where CodeNo = 'SchemeNo' and ItemNo = '99'",
				getSchemeNo()))
			throw new InputDataException("方案编码无此代码项");
		if (changeCodeTrance(SqlConn, "VouchType", getVouchType()))
			throw new InputDataException("担保方式无此代码项");
		if (changeCodeTrance(SqlConn, "Currency", getCurrency()))
			throw new InputDataException("币种无此代码项");
		if (changeCodeTrance(SqlConn, "YesNo", getCycleFlag()))
			throw new InputDataException("是否循环无此代码项");
		// LoanTerm must convert to a month count from 1 to 360 inclusive; 0 and 361 are both
		// refused.
		if (DataConvert.toInt(getLoanTerm()) > 360
				|| DataConvert.toInt(getLoanTerm()) <= 0)
			throw new InputDataException("输入的月份异常，请重新输入");
		if (changeCodeTrance(SqlConn, "RateType", getBaseRateType()))
			throw new InputDataException("基准利率类型无此代码项");
		if (changeCodeTrance(SqlConn, "RateMode", getRateMode()))
			throw new InputDataException("利率执行方式无此代码项");
		if (changeCodeTrance(SqlConn, "RateFloatType", getRateFloatType()))
			throw new InputDataException("利率浮动方式无此代码项");
		// Only the in-use RateAdjType items 2, 3, 4 and 5 are accepted.
		if (checkCodeBySql(SqlConn,
				"Select 1 From Code_Library Where codeno='RateAdjType' And itemno In('4','5','3','2') And isInUse='1'",
				getAdjustRateType()))
			throw new InputDataException("利率调整方式无此代码项");
		if (changeCodeTrance(SqlConn, "XW_Purpose", getPurPose()))
			throw new InputDataException("用途无此代码项");
		if (changeCodeTrance(SqlConn, "PaymentMode", getPaymentMode()))
			throw new InputDataException("支付方式无此代码项");
		if (changeCodeTrance(SqlConn, "NotarizationType",
				getNotarizationType()))
			throw new InputDataException("合同是否强制执行公正无此代码项");
		if (changeCodeTrance(SqlConn, "YesNo", getLowFlag()))
			throw new InputDataException("是否为低风险无此代码项");
		if (changeCodeTrance(SqlConn, "PingAnGuard", getPingAnGuard()))
			throw new InputDataException("申请平安守护无此代码项");
		if (changeCodeTrance(SqlConn, "IndustryType", getIndustryType()))
			throw new InputDataException("投向行业无此代码项");
		if (changeCodeTrance(SqlConn, "MainReturnMethod", getMainReturnType()))
			throw new InputDataException("主还款方式无此代码项");
		// ReturnType is checked here, before the rules below may overwrite it with MainReturnType,
		// so the submitted sub-type must exist in ReturnMethod even when it is later replaced.
		if (changeCodeTrance(SqlConn, "ReturnMethod", getReturnType()))
			throw new InputDataException("还款方式无此代码项");
		if (changeCodeTrance(SqlConn, "PayCyc", getReturnPeriod()))
			throw new InputDataException("还款周期无此代码项");
		if (changeCodeTrance(SqlConn, "EX_BailBaseRate", getBailBaseRate()))
			throw new InputDataException("保证金利率档无此代码项");
		
		// 还款方式校验：1 等额本息，2 等额本金，3 利随本清，4 净息还款，
		// 7 双周等额，15 气球贷，16 尾款还款，20 按月平均还款
		
		if("1".equals(MainReturnType))
		{
			// For main types 1, 2, 3, 4, 7 and 20 the submitted sub-type is replaced, and any tail
			// balance or amortisation term is refused.
			ReturnType = MainReturnType;//等额还款主还款方式=等额还款子还款方式
			
			// Any nonzero HoldBalance, negative included, or any non-empty CalcTerm breaks this
			// rule.
			if(HoldBalance !=0||!"".equals(CalcTerm)){
				throw new InputDataException("等额还款不能录入尾款金额和摊还期限");
			}
			// Each type allows only the periods its message lists; here periods 1, 2 and 7 pass.
			if(!"1".equals(ReturnPeriod)&&!"2".equals(ReturnPeriod)&&!"7".equals(ReturnPeriod)){
				throw new InputDataException("等额本息还款方式,只能选择按月,按季或按双周");
			}
		}else if("2".equals(MainReturnType)){
			ReturnType = MainReturnType;//等本还款主还款方式=等本还款子还款方式
			if(HoldBalance !=0||!"".equals(CalcTerm))
				throw new InputDataException("等本还款不能录入尾款金额和摊还期限");
			if(!"1".equals(ReturnPeriod)&&!"2".equals(ReturnPeriod))
				throw new InputDataException("等额本金还款方式,只能选择按月或按季");
		}else if("3".equals(MainReturnType)){
			ReturnType = MainReturnType;//利随本清主还款方式=利随本清子还款方式
			
			if(HoldBalance !=0||!"".equals(CalcTerm))
				throw new InputDataException("利随本清不能录入尾款金额和摊还期限");
			if(!"3".equals(ReturnPeriod))
				throw new InputDataException("利随本清还款方式,还款周期只能选择一次");
		}
		else if("4".equals(MainReturnType)){
			ReturnType = MainReturnType;//净息还款主还款方式=净息还款子还款方式
						
			if(HoldBalance !=0||!"".equals(CalcTerm))
				throw new InputDataException("净息还款不能录入尾款金额和摊还期限");
			if(!"1".equals(ReturnPeriod)&&!"2".equals(ReturnPeriod))
				throw new InputDataException("净息还款方式,只能选择按月或按季");
		}
		else if("7".equals(MainReturnType))
		{
			ReturnType = MainReturnType;//双周等额
			
			if(HoldBalance !=0||!"".equals(CalcTerm))
				throw new InputDataException("双周等额不能录入尾款金额和摊还期限");
			if(!"7".equals(ReturnPeriod))
				throw new InputDataException("双周等额还款方式,还款周期只能选择双周");
		}
		else if("15".equals(MainReturnType))
		{//气球贷
			// The balloon type keeps the submitted sub-type. That sub-type must be 1 or 2, with a
			// non-empty CalcTerm, a nonzero HoldBalance and period 1.
			if("".equals(ReturnType))
				throw new InputDataException("气球贷子还款方式不能为空");
			
			if(!"1".equals(ReturnType)&&!"2".equals(ReturnType))
			{
				throw new InputDataException("气球贷子还款方式只能选择等额或者等本还款法");
			}
			if("".equals(CalcTerm))
				throw new InputDataException("气球贷摊还期限不能为空");
			
			if(HoldBalance == 0 )
				throw new InputDataException("气球贷尾款金额不能为空");	
			
			if(!"1".equals(ReturnPeriod))
			{
				throw new InputDataException("气球贷还款方式,还款周期只能选择按月");
			}
		}
		else if("20".equals(MainReturnType))
		{//按月平均还款法
			ReturnType = MainReturnType;
			if(HoldBalance != 0||!"".equals(CalcTerm))
			{
				throw new InputDataException("按月平均还款法不能录入尾款金额和摊还期限");
			}
			if(!"1".equals(ReturnPeriod))
			{
				throw new InputDataException("按月平均还款法,还款周期只能选择按月");
			}
		}
		else {

			// Main type 7 never reaches this branch, so any period 7 here is refused before the
			// type 16 test, and this message wins over the ones below.
			if ("7".equals(ReturnPeriod) && !"7".equals(MainReturnType))
				throw new InputDataException("除双周等额外不能选择还款周期按双周");
			// Type 16 keeps its submitted sub-type and needs a positive HoldBalance; CalcTerm is
			// not checked. Every other main type is refused.
			if ("16".equals(MainReturnType)){
				if(HoldBalance <= 0)
					throw new InputDataException("尾款还款法尾款金额不能为空");
			}else
				throw new InputDataException("暂不支持的还款方式");
		}

		// Reaching here means every rule passed and the derived base rate, executed rate, user,
		// org and sub-type are in place for the getters.
		return;
	}
	/**
	 * 以给定SQL加上代码项条件查询，查不到时返回true
	 */
	private boolean checkCodeBySql(Transaction Sqlca, String sql, String itemno)
			throws Exception {
		// Returns true only when the lookup comes back empty. An empty itemno returns false before
		// any query runs. The helper appends " and ItemNo='…'", so the caller's SQL must already
		// end in a WHERE condition: itemno 7 turns "… where codeno='X'" into "… where codeno='X'
		// and ItemNo='7'".
		boolean bret = false;
		if ("".equals(itemno)) {
			return false;
		}
		if ("".equals(DataConvert.toString(Sqlca.getString(sql + " and ItemNo='"
				+ escapeSql(itemno) + "'")))) {
			bret = true;
		}
		return bret;
	}

	/**
	 * 代码表中无此启用代码项时返回true
	 */
	private boolean changeCodeTrance(Transaction SqlConn, String codetype,
			String value) throws Exception {
		// An item that exists but has isinuse other than '1' counts as missing and returns true;
		// an empty value returns false without querying.
		boolean flag = false;
		if ("".equals(value)) {
			return false;
		}
		if ("".equals(DataConvert.toString(SqlConn
				.getString("select 1 from code_library where codeno = '"
						+ escapeSql(codetype) + "' and ItemNo = '" + escapeSql(value)
						+ "' and isinuse = '1'")))) {
			flag = true;
		}
		return flag;
	}

	/**
	 * 转义SQL字符串字面量中的单引号
	 */
	private static String escapeSql(String value) {
		// Doubling each quote keeps the value inside one SQL literal, so ab'c becomes ab''c; null
		// passes through unchanged.
		return value == null ? null : value.replace("'", "''");
	}
	/**
	 * @return the inputUserID
	 */
	public String getInputUserID() {
		// After init this is the ASUser UserID, not the raw CREATER_NAME value.
		return InputUserID;
	}
	/**
	 * @param inputUserID the inputUserID to set
	 */
	public void setInputUserID(String inputUserID) {
		// Setters write fields directly and run none of the checks in init.
		InputUserID = inputUserID;
	}
	/**
	 * @return the inputDate
	 */
	public String getInputDate() {
		// Set by init from SystemConfig.getBusinessDate.
		return InputDate;
	}
	/**
	 * @param inputDate the inputDate to set
	 */
	public void setInputDate(String inputDate) {
		InputDate = inputDate;
	}

	public String getInputChannel() {
		return InputChannel;
	}

	public void setInputChannel(String inputChannel) {
		InputChannel = inputChannel;
	}

	public String getSerialNo() {
		return SerialNo;
	}

	public void setSerialNo(String serialNo) {
		SerialNo = serialNo;
	}

	public String getRelativeCreditNo() {
		return RelativeCreditNo;
	}

	public void setRelativeCreditNo(String relativeCreditNo) {
		RelativeCreditNo = relativeCreditNo;
	}

	/**
	 * Read and trimmed by init but never validated or looked up.
	 */
	public String getBar_Code_No() {
		return Bar_Code_No;
	}

	public void setBar_Code_No(String bar_Code_No) {
		Bar_Code_No = bar_Code_No;
	}

	public String getBankFlag() {
		return BankFlag;
	}

	public void setBankFlag(String bankFlag) {
		BankFlag = bankFlag;
	}

	public String getPutOutType() {
		return PutOutType;
	}

	public void setPutOutType(String putOutType) {
		PutOutType = putOutType;
	}

	public String getCustomerID() {
		return CustomerID;
	}

	public void setCustomerID(String customerID) {
		CustomerID = customerID;
	}

	public String getCustomerType() {
		return CustomerType;
	}

	public void setCustomerType(String customerType) {
		CustomerType = customerType;
	}

	public String getCustomerName() {
		return CustomerName;
	}

	public void setCustomerName(String customerName) {
		CustomerName = customerName;
	}

	public String getOperateUserID() {
		return OperateUserID;
	}

	public void setOperateUserID(String operateUserID) {
		OperateUserID = operateUserID;
	}

	public String getChannel() {
		return Channel;
	}

	public void setChannel(String channel) {
		Channel = channel;
	}

	public String getSaleTeamID() {
		return SaleTeamID;
	}

	public void setSaleTeamID(String saleTeamID) {
		SaleTeamID = saleTeamID;
	}

	public String getBusinessType() {
		return BusinessType;
	}

	public void setBusinessType(String businessType) {
		BusinessType = businessType;
	}

	public String getBusinessSubType() {
		return BusinessSubType;
	}

	public void setBusinessSubType(String businessSubType) {
		BusinessSubType = businessSubType;
	}

	public String getSchemeNo() {
		return SchemeNo;
	}

	public void setSchemeNo(String schemeNo) {
		SchemeNo = schemeNo;
	}

	public String getVouchType() {
		return VouchType;
	}

	public void setVouchType(String vouchType) {
		VouchType = vouchType;
	}

	public String getMainReturnType() {
		return MainReturnType;
	}

	public void setMainReturnType(String mainReturnType) {
		MainReturnType = mainReturnType;
	}

	/**
	 * For main types other than 15 and 16, init leaves this equal to MainReturnType.
	 */
	public String getReturnType() {
		return ReturnType;
	}

	public void setReturnType(String returnType) {
		ReturnType = returnType;
	}

	public String getReturnPeriod() {
		return ReturnPeriod;
	}

	public void setReturnPeriod(String returnPeriod) {
		ReturnPeriod = returnPeriod;
	}

	/**
	 * 0 when TAIL_BALANCE was absent.
	 */
	public double getHoldBalance() {
		return HoldBalance;
	}

	public void setHoldBalance(double holdBalance) {
		HoldBalance = holdBalance;
	}

	public String getCalcTerm() {
		return CalcTerm;
	}

	public void setCalcTerm(String calcTerm) {
		CalcTerm = calcTerm;
	}

	public double getBusinessSum() {
		return BusinessSum;
	}

	public void setBusinessSum(double businessSum) {
		BusinessSum = businessSum;
	}

	public String getCurrency() {
		return Currency;
	}

	public void setCurrency(String currency) {
		Currency = currency;
	}

	public String getCycleFlag() {
		return CycleFlag;
	}

	public void setCycleFlag(String cycleFlag) {
		CycleFlag = cycleFlag;
	}

	public String getLoanTerm() {
		return LoanTerm;
	}

	public void setLoanTerm(String loanTerm) {
		LoanTerm = loanTerm;
	}

	public String getBaseRateType() {
		return BaseRateType;
	}

	public void setBaseRateType(String baseRateType) {
		BaseRateType = baseRateType;
	}

	/**
	 * After init this is the configured rate for BaseRateType and LoanTerm.
	 */
	public double getBaseRate() {
		return BaseRate;
	}

	public void setBaseRate(double baseRate) {
		BaseRate = baseRate;
	}

	public String getRateMode() {
		return RateMode;
	}

	public void setRateMode(String rateMode) {
		RateMode = rateMode;
	}

	public String getRateFloatType() {
		return RateFloatType;
	}

	public void setRateFloatType(String rateFloatType) {
		RateFloatType = rateFloatType;
	}

	/**
	 * Returns -1000 when the message carried no INT_FLOAT_SPREAD.
	 */
	public double getRateFloat() {
		return RateFloat;
	}

	public void setRateFloat(double rateFloat) {
		RateFloat = rateFloat;
	}

	/**
	 * After init: recomputed from base rate and spread when RateFloatType is set, otherwise the
	 * message's LOAN_INT_RATE.
	 */
	public double getBusinessRate() {
		return BusinessRate;
	}

	public void setBusinessRate(double businessRate) {
		BusinessRate = businessRate;
	}

	public String getAdjustRateType() {
		return AdjustRateType;
	}

	public void setAdjustRateType(String adjustRateType) {
		AdjustRateType = adjustRateType;
	}

	public String getPurPose() {
		return PurPose;
	}

	public void setPurPose(String purPose) {
		PurPose = purPose;
	}

	public String getOtherPurPose() {
		return OtherPurPose;
	}

	public void setOtherPurPose(String otherPurPose) {
		OtherPurPose = otherPurPose;
	}

	public String getPaymentMode() {
		return PaymentMode;
	}

	public void setPaymentMode(String paymentMode) {
		PaymentMode = paymentMode;
	}

	public String getRelativeAggreement() {
		return RelativeAggreement;
	}

	public void setRelativeAggreement(String relativeAggreement) {
		RelativeAggreement = relativeAggreement;
	}

	public String getOtherVouchType() {
		return OtherVouchType;
	}

	public void setOtherVouchType(String otherVouchType) {
		OtherVouchType = otherVouchType;
	}

	public String getLowFlag() {
		return LowFlag;
	}

	public void setLowFlag(String lowFlag) {
		LowFlag = lowFlag;
	}

	public double getBailRatio() {
		return BailRatio;
	}

	public void setBailRatio(double bailRatio) {
		BailRatio = bailRatio;
	}

	public String getBailBaseRate() {
		return BailBaseRate;
	}

	public void setBailBaseRate(String bailBaseRate) {
		BailBaseRate = bailBaseRate;
	}

	public String getPingAnGuard() {
		return PingAnGuard;
	}

	public void setPingAnGuard(String pingAnGuard) {
		PingAnGuard = pingAnGuard;
	}

	public String getIndustryType() {
		return IndustryType;
	}

	public void setIndustryType(String industryType) {
		IndustryType = industryType;
	}

	public String getNotarizationType() {
		return NotarizationType;
	}

	public void setNotarizationType(String notarizationType) {
		NotarizationType = notarizationType;
	}

	/**
	 * After init this is the ASUser OrgID, not the message's COR_BRANCH_NAME.
	 */
	public String getInputOrgID() {
		return InputOrgID;
	}

	public void setInputOrgID(String inputOrgID) {
		InputOrgID = inputOrgID;
	}
	
}

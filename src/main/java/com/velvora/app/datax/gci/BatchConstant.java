/*
 * Gathers the string codes that batch processing compares against: deduct and repayment types,
 * split types, ledger subject names, amount attributes, message types, rate adjustment and
 * contract change types, payoff flags, repayment periods, rate modes, guaranty frequencies and
 * account types. All codes except one are final Strings, so matching depends on the exact text,
 * and "1" and "01" never match. Several groups reuse the same text with different meanings, so a
 * value is only meaningful within its own group. DEDUCT_SERIAL_NO is the one static field that is
 * not final, so it is shared state that any code can change.
 */
package com.velvora.app.datax.gci;

public class BatchConstant {
	//业务提供文件编号
	public static int DEDUCT_SERIAL_NO = 0;
	//业务提供的扣收类型
	public static final String DEDUCTDATA_REPAYTYPE_NOALL = "1";// 非结清
	public static final String DEDUCTDATA_REPAYTYPE_ALL = "2";// 结清
	//还款类型
	public static final String REPAYTYPE_CURRENTLY = "1";//正常还款
	public static final String REPAYTYPE_AHEAD = "2";//提前还款
	//拆分方式
	public static final String SPLITTYPE_CURRENTLY = "0";//正常还款
	public static final String SPLITTYPE_SPECIAL = "1";//特殊拆分
	//核算科目 namebox
	public static final String ACCOUNT_NAME_DEDUCTACCNO = "DeductAccNo";//	   当前账号
	/**
	 * These ledger subject constants hold subject codes equal to their own name suffix, except
	 * ACCOUNT_NAME_DEDUCTACCNO, which holds the name "DeductAccNo".
	 */
	public static final String ACCOUNT_NAME_4040203 = "4040203";//	利息
	public static final String ACCOUNT_NAME_2010801 = "2010801";//	本金
	public static final String ACCOUNT_NAME_2010802 = "2010802";//	提前还款本金
	public static final String ACCOUNT_NAME_4060102 = "4060102";//                      罚息
	public static final String ACCOUNT_NAME_2010101 = "2010101";//  未到期利息(定期存)
	public static final String ACCOUNT_NAME_1330104 = "1330104";//	逾期贷款
	//是否掠过空期
	public static final String ACCOUNTFLAG_CURRENTLY = "0";//不跳过空期
	public static final String ACCOUNTFLAG_EMPTYTURN = "1";//跳过空期
	//金额属性
	public static final String AMOUNTATTRIBUTE_CORP = "0";//本金
	public static final String AMOUNTATTRIBUTE_INTE = "1";//利息
	public static final String AMOUNTATTRIBUTE_FINE = "2";//逾期罚息
	public static final String AMOUNTATTRIBUTE_XBFARE = "3";//续贷手续费
	public static final String AMOUNTATTRIBUTE_CUR = "4";
	public static final String AMOUNTATTRIBUTE_AHEAD = "5";// 提前还款本金
	public static final String AMOUNTATTRIBUTE_AHEADCORP = "7";//提前还款本金
	public static final String AMOUNTATTRIBUTE_AHEADINTE = "8";//提前还款利息
	public static final String AMOUNTATTRIBUTE_POUNDAGE = "9";//一次性还本金手续费
	public static final String AMOUNTATTRIBUTE_AHEAD_XBFARE = "10";//提前续贷手续费
	public static final String AMOUNTATTRIBUTE_TRUN = "11";
	public static final String AMOUNTATTRIBUTE_CDFARE = "12";//公积金贷款手续费
	public static final String AMOUNTATTRIBUTE_CDFAREAHEAD = "13";//公积金贷款提前手续费
	public static final String AMOUNTATTRIBUTE_LEEGALFARE = "14";//法律拨款费
	public static final String AMOUNTATTRIBUTE_XYDFARE = "15";//担保费
	public static final String AMOUNTATTRIBUTE_AHEAF_XYDFARE = "16";//提前担保费
	public static final String AMOUNTATTRIBUTE_SDB_AHEADAMOUNT = "17";//收房补提前还款本金
	public static final String AMOUNTATTRIBUTE_SW_FEE = "18";//失晚贷款利息
	public static final String AMOUNTATTRIBUTE_SW_DF_FEE = "19";//失晚贷款罚息
	public static final String AMOUNTATTRIBUTE_SW = "20";//失晚贷款
	//信息类别
	public static final String MESSAGE_TYPE_PREPAY = "01";//全部提前还款
	public static final String MESSAGE_TYPE_ALLREPAY = "02";//全部到期还款
	public static final String MESSAGE_TYPE_PARTREPAY = "03";//部分到期还款
	public static final String MESSAGE_TYPE_NONREPAY = "04";//全部逾期
	public static final String MESSAGE_TYPE_CREDIT = "05";//信用状况
	//业务品种
	public static final String BUSINESS_TYPE_INNEREMPLOYEEHOUSE = "1110010";//内转职工房
	//利率调整方式
	public static final String RateAdjustChange_Type_Tense = "1";
	public static final String RATEADJUCT_CHANGE_NEXTYEARFIRST = "2";
	public static final String RATEADJUCT_CHANGE_NEXTYEARTODATE = "3";
	public static final String RATEADJUCT_CHANGE_MONTH = "4";
	public static final String RATEADJUCT_CHANGE_SEASON = "5";
	public static final String RATEADJUCT_CHANGE_NEXTPAYDATE = "6";
	public static final String RATEADJUCT_CHANGE_NOCHANGE = "7";
		//合同变更类型				
	public static final String CHANGE_TYPE_BASERATE = "070";
	public static final String CHANGE_TYPE_RATEFLOAT = "040";
	public static final String CHANGE_TYPE_AHEADPAY = "100";
	public static final String CHANGE_TYPE_REPAYTYPE = "010";
	//合同变更状态
	public static final String CHANGE_STATUS_CHANGEAPPLY = "0";
	public static final String CHANGE_STATUS_CHANGING = "1";
	public static final String CHANGE_STATUS_AFTERCHANGE = "2";
//	结清标志
	public static final String PAYOFFFLAG_FALSE = "0";//未结清
	public static final String PAYOFFFLAG_TRUE = "1";//已结清
	//业务品种属性
	public static final String RETURNPERIOD_MONTH = "1";//还款周期（月）
	public static final String RETURNPERIOD_SEASON = "2";//还款周期（季）
	public static final String RETURNPERIOD_ONCE = "3";//还款周期（次）
	public static final String RETURNPERIOD_HALFYEAR = "4";//还款周期（半年）
	public static final String RETURNPERIOD_YEAR = "5";//还款周期（年）
	public static final String RETURNPERIOD_TWOMONTH = "6";//还款周期（两月）
	public static final String RETURNPERIOD_TWOWEEK = "7";//还款周期（两周）
	public static final String RETURNPERIOD_SELFDEFINE = "8";//还款周期（自定义）
	//提前还账是否已处理
	public static final String PAYAHEAD_DEALFLAG_TRUE = "1";
	public static final String PAYAHEAD_DEALFLAG_FALSE = "0";
	
	//费率类型
	public static final String RATEFLOATTYPE_PROPORTION = "01";//按比例
	public static final String RATEFLOATTYPE_POINT = "02";//按基点
	//利率模式
	public static final String RATEMODE_RIVET ="02";//固定利率
	public static final String RATEMODE_FLOAT ="01";//浮动利率
	
	//担保频率
	public static final String GUARANTY_FREQUENCY_MONTH = "1";//每月担保费
	public static final String GUARANTY_FREQUENCY_SEASON = "2";//每季担保费
	public static final String GUARANTY_FREQUENCY_10DAYS = "3";//每10天固定收取
	
	//还款方式
	public static final String REPAY_TYPE_DEBX = "1";//等额本息
	
	//结算标志
	public static final String ACCOUNT_TYPE_STUDENT = "1";//学生贷
	public static final String ACCOUNT_TYPE_FINACING = "2";//融资性担保
	
}

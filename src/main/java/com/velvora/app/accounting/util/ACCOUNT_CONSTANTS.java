/*
 * Holds the shared codes the accounting module uses for rate modes, day-count bases, contract
 * states, fee and payment kinds, transaction codes and term units, along with record and table
 * names and the decimal scales for money and rates. Every field is public static final and set
 * from a literal, so Java copies each value into the classes that read it, and changing a value
 * means recompiling those classes. Many codes reuse the same digits in different families, so a
 * value only has meaning next to the field or column it came from.
 */
package com.velvora.app.accounting.util;

/**
 * The decimal scales differ by family: 2 for money, 7 for rates and 6 for base rates. A rate of
 * 0.0512345 keeps all its digits at scale 7 but becomes 0.05 at the money scale.
 */
public class ACCOUNT_CONSTANTS {

	//流水号前缀
	public static final String SerialNoPrefix = "P";

	//利率浮动方式
	public static final String RateFloatType_PRECISION = "0";	//百分比
	/**
	 * The float types "0" and "1" are the same strings as NO and YES and as the first two
	 * day-count codes, so a stored value can't show on its own which family it belongs to.
	 */
	public static final String RateFloatType_POINTS = "1";		//绝对利率

	//计息类型
	public static final String INTE_BEARING_TYPE_ActualDays= "0";	//实际天数
	public static final String INTE_BEARING_TYPE_InNameDays= "1";	//名义天数
	/**
	 * The third day-count basis treats a year as twelve 30-day months of 360 days, so one month at
	 * a 3.6% yearly rate comes to 3.6% x 30 / 360 = 0.3%.
	 */
	public static final String INTE_BEARING_TYPE_PaDays="2";		//一年30天十二月360天 

	//金额的精度
	public static final int MONEY_PRECISION = 2;
	//利率的精度
	public static final int RATE_PRECISION=7;
	//基准利率的精度
	public static final int MONEYBASE_PRECISION = 6;

	//空的时候填充的数值
	public static final int SPACE_FILL = 0;
	
	//合同状态（正常、逾期、担保代偿、结清、核销）
	public static final String FINISH="010"; 		//正常
	/**
	 * Contract states are three-digit strings that step by ten, with "025" between the overdue and
	 * bad-debt states. The state above, "010", is also the value of TERM_UNIT_DAY, RateType_GEN,
	 * CACL_ALL_STERM, REPAY_INFEED, OVERDAYS_INTEREST and FEETYPEOWNER_010.
	 */
	public static final String OVERDUE="020"; 		//逾期
	public static final String OVERDUE_OTHERFEE="025"; 		//滞纳金
	public static final String DEDUCT_ING="030";	//呆账
	public static final String FUTURE="040";		//未来合同
	public static final String FINISH_AHEAD="050";	//结清
	public static final String COMPENSATE_ING="060";	//担保代偿
	public static final String COMPENSATE_FINISH="070";	//担保客户追偿
	//是否
	public static final String YES="1"; //是
	/**
	 * NO is "0" and YES is "1". CompenStatus_Yes near the end is "2", so testing that flag against
	 * YES never matches.
	 */
	public static final String NO="0";  //否
	
	//提前还款类型
	public static final String AHEADCORP_ALL="10";//提前结清
	public static final String AHEADCORP_PART="11";	//部分提前还款
	public static final String AHEADCORP_PARTCORPUS="20";	//部分还本
	//还款计划各费用在其交易中所属类型
	public static final String FEECODE_GUARANTEED="01";//交易确认		1
	public static final String FEECODE_GUARANTEEDMANAGE="04";//担保手续费	1
	public static final String FEECODE_AHEADPAY="03";//提前撤销费 		1
	public static final String FEECODE_TRANSMANAGE="02";
	public static final String FEECODE_PUTOUT="08";
	/**
	 * Fee codes mix two-digit numbers with four-character codes such as "PTA1", so they are
	 * compared as strings and can't be parsed as numbers.
	 */
	public static final String FEECODE_PLANTSERVICEMANAGE="PTA1";//中介服务费
	public static final String FEECODE_PLANTMANAGE="PTA2";//平台使用费
	//担保费用类型
	public static final String FEECODE_GUARANTEED_GUARANTY="Mtg1010";//担保费
	public static final String FEECODE_GUARANTEED_CONSULTAION="Mtg1020";//财务顾问费
	public static final String FEECODE_GUARANTEED_FOLLOWGUEFEE="Mtg1030";//跟单调查费
	public static final String FEECODE_GUARANTEED_AHEADBREACHFEE="Mtg1040";//提前解约费
	//PAYMENTSCHEDULE的费用类型
	public static final String PAYMENTSCHEDULE_PAYCORPUSAMT="PAYCORPUSAMT";	
	public static final String PAYMENTSCHEDULE_PAYINTEAMT="PAYINTEAMT";	
	public static final String PAYMENTSCHEDULE_PAYFEEAMT1="PAYFEEAMT1";
	//CAA_合同台账数据库数据表
	public static final String Table_Name_TRANSRLOG = "TRANSACTION_LOG";//CAA_交易日志表
	
	//未结息余额类型(跟GL_DICT_TYPE里面的LNS_未结息余额类型保持一致)
	public static final String BALANCE_TYPE_NORMALCORPUS="NormalCorpus";		//未到期正常本金(包括宽限期内本金）
	public static final String BALANCE_TYPE_AMORTIZED_COST="AmortizedCost";			//未到期摊余成本
	public static final String BALANCE_TYPE_OVERDUECORPUS="OverdueCorpus";		//已逾期本金
	public static final String BALANCE_TYPE_OUTINTE="OutNormalInte";			//表外应收利息
	public static final String BALANCE_TYPE_INTE="NormalInte";					//表内应收利息
	public static final String BALANCE_TYPE_FINEINTE="FineInte";				//应罚利息
	public static final String BALANCE_TYPE_COMPINTE="CompdInte";				//复利
	/**
	 * String.equals is case-sensitive, so these mixed-case values must be matched exactly;
	 * "normalinte" would not equal BALANCE_TYPE_INTE.
	 */
	public static final String BALANCE_TYPE_ACCRUEINTE = "AccureInte";					//应计利息
	
	//担保品类型
	public static final String GUARANTY_VALUE = "GuarantyValue";					//担保品价值
	public static final String GUARANTY_NUM = "GuarantyNum";					//担保品
	
	//存续期单位
	public static final String TERM_UNIT_DAY = "010";					//天
	public static final String TERM_UNIT_MONTH = "020";					//月
	public static final String TERM_UNIT_YEAR = "030";					//年
	public static final String TERM_UNIT_HOUR = "040";					//时
	public static final String TERM_UNIT_MINUTE = "050";				//分
	/**
	 * Term units run "010" to "060" for day, month, year, hour, minute and second. That order
	 * isn't by length, so comparing the codes doesn't rank the durations.
	 */
	public static final String TERM_UNIT_SECOND = "060";				//秒
	
	//利率类型
	public static final String RateCode_YEAR = "01"; //年利率
	public static final String RateCode_MONTH = "02"; //月利率
	/**
	 * The rate codes "01" to "03" are the same strings as FEECODE_GUARANTEED, FEECODE_TRANSMANAGE
	 * and FEECODE_AHEADPAY.
	 */
	public static final String RateCode_DAY = "03"; //日利率
	
	//罚息利率类型
	public static final String FineRateType_ExeRate = "L"; //按执行利率
	public static final String FineRateType_BaseRate = "B"; //按基准利率
	
	//am_payment_logs 表还款金额类型
	public static final String PAY_AMOUNT_TYPE_CORPUS="Corpus";
	public static final String PAY_AMOUNT_TYPE_CORPUS_INTEREST="CorpInte";
	public static final String PAY_AMOUNT_TYPE_INTEREST="Interest";
	public static final String PAY_AMOUNT_TYPE_FEE ="Fee";
	public static final String PAY_AMOUNT_TYPE_FineInte = "FineInte";
	public static final String PAY_AMOUNT_TYPE_CompInte = "CompoundInte";
	public static final String PAY_AMOUNT_TYPE_GuaFee = "GuaFee";
	public static final String PAY_AMOUNT_TYPE_OverDueFine = "OverDueFine";	
	public static final String PAY_AMOUNT_TYPE_Credere = "Credere";	
	public static final String PAY_AMOUNT_TYPE_PAT = "PAT1";	
	/**
	 * "FineInte" equals BALANCE_TYPE_FINEINTE. Compound interest is "CompoundInte" here but
	 * "CompdInte" as a balance type, so the two families can't stand in for each other.
	 */
	public static final String PAY_AMOUNT_TYPE_OhterGuaFee = "GuaOtherFee";//还款计划中的offset 也算在还款计划中费用中
	
	//还款记录的还款类型
	public static final String PAYTYPE_COMMON  = "1";   //正常还款
	public static final String PAYTYPE_COMMON_P2P  = "11";   //P2P正常还款
	/**
	 * The P2P and batch kinds "11" and "12" begin with the plain kind "1", so a prefix test would
	 * group all three together; only an exact comparison tells them apart.
	 */
	public static final String PAYTYPE_COMMON_BATCHDEAL  = "12";   //批量代扣正常还款
	public static final String PAYTYPE_SUBSIDYINTE  = "2";    //期间计息利息
	public static final String PAYTYPE_ADVANCE  = "3";        //代偿
	public static final String PAYTYPE_FEE = "4";            //费用
	public static final String PAYTYPE_CHANGE  = "5";         //转移科目
	public static final String PAYTYPE_DELCREDERE  = "6";     //追偿
	public static final String PAYTYPE_RECOVERLOSS  = "7";    //恢复呆账损失
	public static final String PAYTYPE_FEERELEASE  = "8";     //费用释放
	
	//到期日的定义 10=放款日期, 20=还款日期
	public static final String MATURITY_DEFINE_PUTOUTDATE = "10"; //放款日期
	public static final String MATURITY_DEFINE_PAYDATE = "20";    //还款日期
	
	//调息交易
	public static final String TransCode_RateChange  = "0030"; 	  //利率调整
	public static final String TransCode_BaseRateChange  = "0050"; 	  //基准利率调整
	public static final String TransCode_RepaymentScheduleChange  = "0090";	 //还款计划修改
	
	public static final String TransCode_CreateLoanAccount  = "2000"; 	  //放款确认
	public static final String TransCode_PutOut  = "2008"; 	   //放款执行
	/**
	 * The guarantor put-out, set-off and end-of-day codes sit one above their base codes
	 * (2008/2009, 4008/4009, 9090/9091). The payment, prepayment and recourse pairs don't follow
	 * that step.
	 */
	public static final String TransCode_PutOut_GUARANTY  = "2009"; 	   //放款执行
	public static final String Transaction_Consult="Consult";
	public static final String Transaction_DrawDown="DrawDown";
	public static final String Transaction_Payment="Payment";
	public static final String Transaction_REPayment="REPayment";
	public static final String Transaction_Object="JSONObject";
	
	public static final String TransCode_CalculateInterest  = "3050"; 	   //计提利息
	//费用交易
	public static final String TransCode_FeeLoan="2021";//费用交易
	public static final String TransCode_FeeOffLoan="2022";//费用撤销
	public static final String TransCode_FeeReleaseLoan_GUARANTY="2023";//费用释放
	
	
	//还款交易
	public static final String TransCode_paymentLoan = "2030"; //正常还款
	public static final String TransCode_paymentLoan_GUARANTY = "2036"; //担保方正常还款
	public static final String TransCode_prepayLoan = "2041"; //提前还款
	public static final String TransCode_prepayLoan_GUARANTY = "2045"; //担保方提前还款
	public static final String TransCode_credereLoan = "2033";  //追偿
	public static final String TransCode_credereLoan_GUARANTY = "2037";  //担保方追偿
	public static final String TransCode_compensateLoan = "2031";  //代偿
	/**
	 * This carries the same "2031" as TransCode_compensateLoan, so a code read back from a record
	 * can't tell the two apart.
	 */
	public static final String TransCode_chaseCompensate = "2031";  //客户追偿 
	public static final String TransCode_chaseCompensate_GUARANTY = "2038";  //担保方追偿 
		
	//日终交易
	public static final String TransCode_Daily = "9090";  //日终交易
	public static final String TransCode_Daily_GUARANTY = "9091";  //担保日终交易
	
	public static final String SETOFF_TransCode_PutOut="4008";//抵销交易
	public static final String SETOFF_TransCode_PutOut_GUARANTY="4009";//抵销交易
	public static final String APPROVE_SUCCESS="4750";//审批成功
	public static final String PUTOUT_SUCCESS="4760";//放款成功
	public static final String TransEntry_UnearnedSubjectno_PLANTMANAGE = "1122990";	 //平台使用费对应的科目	
	
	public static final String RateType_GEN = "010"; //一般利率

	//定价模式  1=浮动利率，2=固定利率
	public static final String RateMode_Fix = "2"; //固定利率
	public static final String RateMode_Float = "1"; //浮动利率
	//连接方式 jdbc jndi
	public static final String ConnTpye_JDBC = "jdbc";
	public static final String ConnTpye_JNDI = "jndi";
	//DataObject数据库
	public static final String DATABASE_LOAN="loan";
	public static final String DATABASE_WEBLOAN="webLoan";
	public static final String DATABASE_ALS="dbName";
	
	//抵押
	public static final String NO_GUARANTY="1000200"; 
	public static final String GUARANTY="1000100"; 
	
	public static final String PUTOUT_LOANS="0010"; //正常发放贷款
	public static final String REC_LOANS="0020"; //正常回收贷款
	public static final String ADE_REC_LOANS="0030"; //提前回收贷款
	public static final String GUARANTY_REC_LOANS="0040"; //保方回收贷款	
	public static final String REC_LOSS_LOANS="0050";//恢复呆账贷款
	public static final String DAILY_LOANS="0070";//日终合同
	/**
	 * The set-off value "1010" is also the value of TRANS_CODE_1010.
	 */
	public static final String SETOFF_PUTOUT_LOANS="1010"; //审核成功抵消发放贷款
	
	public static final String GUARANTY_FINISHED="91";  //担保方合同结清
	
	public static final String CACL_ALL_STERM="010"; //计算全季的利息
	public static final String CACL_PRE_STERM="020"; //计算前X天的利息
	
	public static final String REPAY_INFEED="010"; //还款计划收费
	public static final String REPAY_INDULGE="020"; //还款计划减免
	
	public static final String OVERDAYS_INTEREST="010"; //逾期罚息不归零
	public static final String OVERDAYS_FINISHED="020"; //逾期罚息归零、垫款转归正常后把归零
	//费用主要在不同类型下的收费（相当于3个分组）
	public static final String FEETYPEOWNER_010="010";
	public static final String FEETYPEOWNER_020="020";
	public static final String FEETYPEOWNER_030="030";
	public static final String FEEPAYDATEFLAG="07";//放款日
	//返回状态
	public static final String STATUS_SUCCESS="success";
	
	public final static String Time_Trans_Object="NC";//正常计息
	//交易代码
	public final static String TRANS_CODE_1010="1010";//贷款发放
	public final static String TRANS_CODE_1011="1011";//贷款展期
	public final static String TRANS_CODE_1012="1012";//组合调利率(组合调息交易)(类似ETL）
	public final static String TRANS_CODE_1020="1020";//还款计划调整
	public final static String TRANS_CODE_1025="1025";//展期还款计划交易(类似ETL）
	public final static String TRANS_CODE_1030="1030";//贷款货币兑换
	
	public final static String TRANS_CODE_1032="1032";//退汇(类似ETL）
	public final static String TRANS_CODE_1040="1040";
	public final static String TRANS_CODE_1050="1050";//利率调整交易
	public final static String TRANS_CODE_1051="1051";//整笔利率调整
	public final static String TRANS_CODE_1060="1060";//贷款预估
	
	public final static String TRANS_CODE_1070="1070";//还款交易
	public final static String TRANS_CODE_1071="1071";//全额还款交易
	public final static String TRANS_CODE_1080="1080";//贷款减免(减)
	public final static String TRANS_CODE_1090="1090";//全额减免费用（主要是上面有科目ID的）(类似ETL）
	public final static String TRANS_CODE_2020="2020";//账簿交易
	public final static String TRANS_CODE_2030="2030";//内转交易
	
	
	//科目类型
	public static final String OrgAccount_00001="00001";
	public static final String OrgAccount_00002="00002";
	public static final String OrgAccountType_0101="0101";
	public static final String OrgAccountType_0102="0102";
	public static final String OrgAccountType_0103="0103";
	public static final String OrgAccountType_0201="0201";
	public static final String OrgAccountType_0202="0202";
	public static final String OrgAccountType_0105="0105";
	public static final String OrgAccountType_0104="0104";
	//组织类别
	public static final String OrgType_01="01";
	public static final String Orgype_02="02";
	//佣金计提计息明细表
	public static final String User_Contract = "UserContract";
	public static final String User_Contracts = "UserContracts";
	public static final String User_Account = "UserAccount";
	/**
	 * These values are camel-case entity words, unlike the upper-case TRANSACTION_LOG held in
	 * Table_Name_TRANSRLOG.
	 */
	public static final String Org_Account_Info = "OrgAccountInfo";
	//交易流水表
	public static final String TransAction_Record = "TransActionRecord";
	//暂时还款计划
	public static final String Payment_Schedule_Temp = "PaymentScheduleTemp";
	//暂时提成计划
	public static final String Income_Schedule_TMP = "IncomeScheduleTMP";
	//预估未来收入表
	public static final String Income_Schedule = "IncomeSchedule";
	
	//是否是代偿合同标识
	public static final String CompenStatus_Yes="2";


}

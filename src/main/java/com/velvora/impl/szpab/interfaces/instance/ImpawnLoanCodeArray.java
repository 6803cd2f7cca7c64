package com.velvora.impl.szpab.interfaces.instance;

/**
 * Each table lists {column name, value} pairs for one table, and the value is written as SQL text.
 * Quoted entries are string literals, and unquoted entries such as 1130010 or 0 are numbers. A
 * #Name# token is a placeholder that must be replaced before use. Rows in different tables are
 * linked only through shared placeholders. #serialNoBC# is the contract SERIALNO and also the
 * putout CONTRACTSERIALNO. #GuarantyID# ties Guaranty_Info to Guaranty_Owner, and #DATE2# is both
 * the warrant expiry and the guaranty contract ENDDATE. One value must therefore be substituted
 * for a token everywhere it appears, or those links break. Column names mix case (MFCustomerID,
 * Status, Fullname), so they are kept exactly as written. The arrays are public static and not
 * final, so any change to an entry is seen by every later user of the class.
 */
public class ImpawnLoanCodeArray{
	
	/**
	   * 构建BUSINESS_CONTRACT
	   * 放款对应的合同信息
	*/
	public static String[][] Business_Contract ={
	{"SERIALNO","'#serialNoBC#'"},
	{"CUSTOMERID","'#CustomerID#'"},//客户代码
	{"CUSTOMERNAME","'#CustomerName#'"},//客户名称
	{"BUSINESSTYPE","1130010"},//业务品种
	{"OCCURTYPE","'010'"},//发生类型
	{"CURRENCY","'RMB'"},//币种
	{"BUSINESSSUM","'#amt#'"},//申请金额
	{"BASERATE","'#BaseRate#'"},//基准利率
	{"RATEFLOATTYPE","'#RateFloatType#'"},//利率浮动方式
	{"RATEFLOAT","'#RateFloat#'"},//浮动百分比
	{"BUSINESSRATE","'#BusinessRate#'"},//执行年利率
	{"VOUCHTYPE","'030'"},//担保方式
	{"PUTOUTSUM","0"},//已经出帐金额
	{"ACTUALPUTOUTSUM","0"},//实际出帐金额
	{"OPERATEORGID","'#orgID#'"},//登记机构
	{"OPERATEUSERID","''"},//登记人
	{"INPUTORGID","'#orgID#'"},//录入机构
	{"INPUTUSERID","''"},//录入人
	{"MANAGEORGID","'#orgID#'"},//管户机构
	{"INPUTDATE","'#DealDate#'"},//录入日期
	{"FREEZEFLAG","'1'"},//金额折算标志
	{"ADJUSTRATETYPE","'7'"},//利率调整方式
	{"LOANTERM","'#LoanTerm#'"},//贷款期限
	{"RETURNPERIOD","'3'"},//还款周期
	{"LOANTERMFLAG","'D'"},//期限单位
	{"BEGINDATE","'#DealDate#'"},//起始日期
	{"RATECODE","'01'"},//利率代码
	{"RATEMODE","'#RateMode#'"},//利率模式
	{"APPROVERESULT","'020'"},//审批结果
	{"MAINRETURNTYPE","'3'"},//主还款方式
	{"RETURNTYPE","'3'"},//子还款方式
	{"BAR_CODE_NO","''"},//统一监管条形码
	{"PHASETYPE","'030'"},//阶段类型
	{"REMARK","'#Remark#'"},//备注
	{"PURPOSE","'#Purpose#'"},//用途
	{"OTHERPURPOSE","'#OtherPurpose#'"},//其他用途
	{"PAYMENTMODE","'0'"},//还款模式
	{"BANKFLAG","'PAB'"},//bank_flag
	{"BUSINESSKIND","'RCPM'"},//业务类别
	{"CUSTOMERTYPE","'03'"}//客户类型
};

	//构建BUSINESS_PUTOUT
	//放款基础信息
	public static String[][] Business_Putout = {
		{"SERIALNO","'#serialNoBP#'"},
		{"CONTRACTSERIALNO","'#serialNoBC#'"},//合同编号
		{"CUSTOMERID","'#CustomerID#'"},//客户代码
		{"CUSTOMERNAME","'#CustomerName#'"},//客户名称
		{"BUSINESSTYPE","'1130010'"},//业务品种
		{"CURRENCY","'RMB'"},//币种
		{"OPERATEORGID","'#orgID#'"},//登记机构
		{"RETURNTYPE","'3'"},//子还款方式
		{"RETURNPERIOD","'3'"},//还款周期
		{"BEGINDATE","''"},//起始日期(暂时不用)
		{"RATECODE","'01'"},//利率代码
		{"RATEMODE","'#RateMode#'"},//利率模式
		{"RATEFLOATTYPE","'#RateFloatType#'"},//利率浮动类型
		{"BASERATETYPE","'010'"},//基准利率类型
		{"BASERATE","'#BaseRate#'"},//基准利率
		{"RATEFLOAT","'#RateFloat#'"},//浮动比例
		{"BUSINESSRATE","'#BusinessRate#'"},//执行年利率
		{"BUSINESSSUM","'#amt#'"},//金额
		{"PUTOUTSTATUS","'0'"},//出帐状态
		{"MAINRETURNTYPE","'3'"},//主还款方式
		{"LOANTERM","'#LoanTerm#'"},//贷款期限
		{"RATEADJUSTTYPE","'7'"},//利率调整方式
		{"LOANTERMFLAG","'D'"},//期限单位
		{"DEDUCTACCNO","'#DEDUCTACCNO#'"},//扣款帐号
		{"OPERATEUSERID","''"},//登记人
		{"INPUTORGID","'#orgID#'"},//录入机构
		{"INPUTUSERID","'#UserID#'"},//录入人
		{"INPUTDATE","'#DealDate#'"},//录入日期
		{"UPDATEDATE","'#DealDate#'"},//更新日期
		{"PUTOUTTYPE","'020'"},//出帐类型
		{"VOUCHTYPE","'030'"},//担保方式
		{"APPLYDATE","'#DealDate#'"},//申请日期
		{"PUTOUTCHANNEL","'#BusinessChannel#'"},//放款渠道
		{"BANKFLAG","'PAB'"},//银行识别标识
		{"BUSINESSKIND","BUSINESSKIND"},
		{"CUSTOMERTYPE","CUSTOMERTYPE"},
		{"PURPOSE","'#Purpose#'"},
		{"OTHERPURPOSE","'#OtherPurpose#'"},
	};
	
	//新增CUSTOMER_INFO
	public static String[][] Customer_Info ={
		{"CUSTOMERID","'#CustomerID#'"},//客户代码
		{"CUSTOMERNAME","'#CustomerName#'"},//客户名称
		{"CUSTOMERTYPE","'03'"},//客户类型
		{"CERTTYPE","'#CertType#'"},//证件类型
		{"CERTID","'#CertID#'"},//证件号码
		{"MFCustomerID","'#MFCustomerID#'"},//客户代码
		{"Status","'1'"},//状态
		{"INPUTORGID","'1'"},//录入机构
		{"INPUTUSERID","'#UserID#'"},//录入人员
		{"INPUTDATE","'#DealDate#'"},//录入时间
		{"REMARK","'#Remark#'"}//客户备注
	};
	
	//新增CUSTOMER_BELONG
	public static String[][] Customer_Belong ={
		{"CUSTOMERID","'#CustomerID#'"},//客户代码
		{"ORGID","'#orgID#'"},//所属机构
		{"USERID","'#UserID#'"},//客户经理
		{"BELONGATTRIBUTE","'1'"},//所属信贷
		{"BELONGATTRIBUTE1","'1'"},//所属信贷
		{"BELONGATTRIBUTE2","'1'"},//所属信贷
		{"BELONGATTRIBUTE3","'1'"},//所属信贷
		{"BELONGATTRIBUTE4","'1'"},//所属信贷
		{"INPUTUSERID","'#UserID#'"},//登记人
		{"INPUTORGID","'#orgID#'"},//登记机构
	};
	
	//新增IND_INFO
	public static String[][] Ind_Info ={
		{"CUSTOMERID","'#CustomerID#'"},//客户代码
		{"CERTTYPE","'#CertType#'"},//证件类型
		{"CERTID","'#CertID#'"},//证件号码
		{"Fullname","'#CustomerName#'"},//姓名
		{"InputOrgID","'#orgID#'"},//登记机构
		{"InputUserID","'#UserID#'"},//登记人
		{"INPUTDATE","'#DealDate#'"},//登记日期
	};
	
	//新入GUARANTY_INFO
	public static String[][] Guaranty_Info ={
		{"RightID","'#RightID#'"},//权证ID
		{"DATE2","'#DATE2#'"},//权证到期日
		{"DATE1","'#DATE1#'"},//权证发证日期
		{"Currency","'#ccy#'"},//权证币种
		{"ConfirmValue","'#actual_bal#'"},//承兑汇票金额
		{"GuarantyID","'#GuarantyID#'"},//抵质押物ID
		{"GuarantyType","'030010'"},//担保方式
		{"InputUserID","''"},//登记人
		{"InputOrgID","'#orgID#'"},//登记机构
		{"SignOrg","'#orgID#'"},//签约机构
		{"Attribute3","'#Attribute3#'"},//是否允许修改
		{"Status","'1'"},//担保登记状态
		{"BUSINESSKIND","'#BusinessKind#'"},//业务类别
		{"DEPOSITSERIALNO","'#DepositSerialno#'"},//保证金流水号
		{"Remark","'#Remark#'"},//备注
	};
	//新入GUARANTY_OWNER
	public static String[][] Guaranty_Owner ={
		{"SERIALNO","'#serialNoGO#'"},//流水号
		{"GUARANTYID","'#GuarantyID#'"},//抵质押物ID
		{"OWNERNAME","'#CustomerName#'"},//所有权人姓名
		{"CERTTYPE","'#CertType#'"},//证件类型
		{"CERTID","'#CertID#'"},//证件号码
		{"INPUTUSER","'#UserID#'"},//登记人
		{"INPUTORG","'#orgID#'"},//登记机构
		{"INPUTDATE","'#DealDate#'"},//登记时间
	};
	//新增GUARANTY_CONTRACT
	public static String[][] Guaranty_Contract ={
		{"SERIALNO","'#SerialNoGC#'"},
		{"CONTRACTTYPE","'010'"},//担保合同类型
		{"VOUCHTYPE","'030'"},//担保方式
		{"CONTRACTSTATUS","'020'"},//担保合同状态
		{"SIGNDATE","'#DealDate#'"},//签约日期
		{"BEGINDATE","'#DealDate#'"},//担保合同起始日期
		{"ENDDATE","'#DATE2#'"},//担保合同到期日期
		{"GUARANTYCURRENCY","'#ccy#'"},//担保金额币种
		{"GUARANTYVALUE","'#actual_bal#'"},//担保金额
		{"INPUTORGID","'#orgID#'"},//登记机构
		{"INPUTUSERID","'#UserID#'"},//登记人
		{"INPUTDATE","'#DealDate#'"},//登记日期
		{"VOUCHCLASS","'010'"},//保证类型
		{"CUSTOMERID","'#CustomerID#'"},//保证人代码
		{"CERTID","'#CertID#'"},//证件号码
		{"CERTTYPE","'#CertType#'"},//证件类型
		{"REMARK","'#Remark#'"},//备注
	};
	
	//授信时新增Credit_CUSTOMER_INFO
	public static String[][] Credit_Customer_Info ={
		{"CUSTOMERID","'#CustomerID#'"},//客户代码
		{"CUSTOMERNAME","'#CustomerName#'"},//客户名称
		{"CUSTOMERTYPE","'03'"},//客户类型
		{"CERTTYPE","'#CertType#'"},//证件类型
		{"CERTID","'#CertID#'"},//证件号码
		{"MFCustomerID","'#MFCustomerID#'"},//客户代码
		{"Status","'1'"},//状态
		{"INPUTORGID","'#orgID#'"},//录入机构
		{"INPUTUSERID","'#UserID#'"},//录入人员
		{"INPUTDATE","'#DealDate#'"},//录入时间
		{"REMARK","'#Remark#'"}//客户备注
	};
	//新增ENT_INFO
	public static String[][] Ent_info ={
		{"CUSTOMERID","'#CustomerID#'"},//客户代码
		{"ORGNATURE","'#OrgNature#'"},//所有制性质
		{"CORPID","'#CorpID#'"},//工商注册号码
		{"InputOrgID","'#orgID#'"},//登记机构
		{"InputUserID","'#UserID#'"},//登记人
		{"INPUTDATE","'#DealDate#'"},//登记日期
		};
	
}

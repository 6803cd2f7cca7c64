/*
 * Holds column mapping tables for copying rows between tables with generated SQL. Each row of an
 * array is a pair: the first element is a target column and the second is a select-list expression
 * evaluated against the source table. That expression may be a source column, a quoted literal, a
 * quoted #Name# placeholder, a function call or a scalar subquery. CopyUnit.formatInsert and
 * formatUpdate join the first elements into the column list and the second elements into the
 * select list in array order, so each pair must stay intact. CopyUnit.pretreatConstant can fill
 * the placeholders, several of which (#BCSerialNo#, #BPSerialNo#) are shared across arrays.
 */
package com.velvora.XBLoan;

/**各项目数组在此集中处理*/
public class CodeArray {
	/**
	 * Contract mapping. Most targets copy a same-named source column, but several are derived.
	 * RELATIVESERIALNO keeps the source SERIALNO while SERIALNO becomes the #BCSerialNo#
	 * placeholder. PUTOUTSUM and BALANCE both start from the source BUSINESSSUM, and MANAGEORGID
	 * repeats OPERATEORGID. ARTIFICIALNO and MANAGEUSERID are scalar subqueries, so each must
	 * return at most one row per source row or the statement fails. Source names such as PAYTYPE,
	 * ACCOUNTOPENFEE, BAR_CODE_NO and saleteamid match target names that BA_XB writes.
	 */
	public static String[][] CONTRACT_ARR = {
			{ "SERIALNO", "'#BCSerialNo#'" },
			{ "RELATIVESERIALNO", "SERIALNO" }, // 关联编号
			{ "ARTIFICIALNO",
					"(select xb.bankcontractno from guaranty_info gi,guaranty_relative gr,xb_business xb where gi.guarantyid = gr.guarantyid and gi.InsurNo = xb.guarantyid and gr.objecttype = 'CBCreditApply' and gr.objectno = serialno)" },// 银行合同编号
			{ "CUSTOMERID", "CUSTOMERID" }, // 客户编号
			{ "CUSTOMERNAME", "CUSTOMERNAME" }, // 客户名称
			{ "BUSINESSTYPE", "BUSINESSTYPE" },
			{ "BUSINESSSUBTYPE", "BUSINESSSUBTYPE" },
			{ "OCCURTYPE", "OCCURTYPE" }, // 发生类型
			{ "RELATIVEAGGREEMENT", "RELATIVEAGGREEMENT" }, // 关联协议编号
			{ "CURRENCY", "CURRENCY" }, // 币种
			{ "BUSINESSSUM", "BUSINESSSUM" }, // 金额
			{ "BASERATE", "BASERATE" }, // 基准利率
			{ "RATEFLOATTYPE", "RATEFLOATTYPE" }, // 利率浮动方式
			{ "RATEFLOAT", "RATEFLOAT" }, // 浮动百分比
			{ "BUSINESSRATE", "BUSINESSRATE" }, // 实际执行利率
			{ "RETURNTYPE", "RETURNTYPE" }, // 还款方式
			{ "PURPOSE", "PURPOSE" }, // 用途
			{ "VOUCHTYPE", "VOUCHTYPE" },
			{ "APPLYTYPE", "APPLYTYPE" }, // 合同申请类型
			{ "EXTENDTIMES", "''" }, // 展期次数
			{ "LNGOTIMES", "''" }, // 借新还旧次数
			{ "GOLNTIMES", "''" }, // 借旧还新次数
			{ "DRTIMES", "''" }, // 减免息次数
			{ "PUTOUTSUM", "businesssum" }, // 出帐金额
			{ "ACTUALPUTOUTSUM", "0" }, // 实际出帐金额
			{ "OPERATEORGID", "OPERATEORGID" }, // 经办机构
			{ "OPERATEUSERID", "OPERATEUSERID" }, // 经办人
			{ "INPUTORGID", "INPUTORGID" }, // 登记机构
			{ "INPUTUSERID", "INPUTUSERID" }, // 登记人
			{ "INPUTDATE", "INPUTDATE" }, // 登记日期
			{ "UPDATEDATE", "UPDATEDATE" }, // 变更日期
			{ "PIGEONHOLEDATE", "PIGEONHOLEDATE" }, // 归档日期
			{ "REMARK", "REMARK" }, // 备注
			{ "FREEZEFLAG", "'1'" }, // 冻结标志
			{ "ADJUSTRATETYPE", "ADJUSTRATETYPE" }, // 利率调整方式
			{ "LOANTERM", "LOANTERM" }, // 期限月份
			{ "TEMPSAVEFLAG", "TEMPSAVEFLAG" }, // 暂存标志
			{ "RETURNPERIOD", "RETURNPERIOD" }, // 付息周期
			{ "GAINAMOUNT", "GAINAMOUNT" }, // 到期一次还本利息
			{ "GAINCYC", "GAINCYC" }, // 计息周期
			{ "LOANTERMFLAG", "LOANTERMFLAG" }, // 期限单位
			{ "BEGINDATE", "''" }, // 授信起始日
			{ "RATECODE", "RATECODE" }, // 利率编号
			{ "RATEMODE", "RATEMODE" }, // 定价模式
			{ "APPROVERESULT", "'020'" }, // 合同审批结果
			{ "LOANCOUNT", "''" }, // 贷款类型
			{ "BASERATETYPE", "BASERATETYPE" }, // 基准利率类型
			{ "BALANCE", "BUSINESSSUM" }, // 余额
			{ "CYCLEFLAG", "CYCLEFLAG" }, // 循环类型标识
			{ "INTRODUCERID", "INTRODUCERID" }, // 推荐人ID
			{ "SALECHANNELID", "SALECHANNELID" }, // 渠道ID
			{ "SEALTYPE", "SEALTYPE" }, // 印鉴类型
			{ "SCHEMENO", "SCHEMENO" }, // 方案编号
			{ "MANAGEORGID", "OPERATEORGID" }, // 主管机构
			{ "MANAGEUSERID","(select WorkID from SALE_MANAGER where SerialNo = OPERATEUSERID)" }, // 主管人员
			{ "FINISHDATE", "''" }, // 结束日期
			{ "SIGNADDRESS", "Signedplace" }, // 签订地点
			{ "HOLDBALANCE", "HOLDBALANCE" }, // 冻结余额
			{ "CALCTERM", "CALCTERM" }, // 计息单位
			{ "MAINRETURNTYPE", "MAINRETURNTYPE" }, // 主要还款方式
			{ "GRACETERMFLAG", "GRACETERMFLAG" }, // 宽限期方式
			{ "GRACETERM", "GRACETERM" }, // 宽限期
			{ "GRACETERMPAY", "GRACETERMPAY" }, // 宽限期偿还本息方式
			{ "FLAG2", "FLAG2" }, // 标志2
			{ "BUYADDRESS", "BUYADDRESS" }, // 购买地点
			{ "LTVVALUE", "LTVVALUE" }, // 申请期贷款价值比率
			{ "GOLDFLAG", "GOLDFLAG" }, // 黄金有效合同标志
			{ "OPERATEDATE", "OPERATEDATE" }, // 经办日期
			{ "CHANNEL", "CHANNEL" }, // 申请渠道
			{ "BAR_CODE_NO", "BAR_CODE_NO" }, // 条码号
			{ "APPROVEDATE", "APPROVEDATE" }, // 审批日期
			{ "CYCLERATIO", "CYCLERATIO" }, // 循环额度有效比率
			{ "PHASETYPE", "'020'" }, // 企业所处阶段
			{ "HOUSEAREAGE", "HOUSEAREAGE" }, // 建筑面积
			{ "HOUSEPRICE", "HOUSEPRICE" }, // 单价
			{ "HOUSECOUNT", "HOUSECOUNT" }, // 房屋数量
			{ "BETTERRATEFLAG", "BETTERRATEFLAG" }, // 利率优惠标志
			{ "PRESIGNFLAG", "PRESIGNFLAG" }, // 电话签约标识
			{ "PREAPPROVERID", "PREAPPROVERID" }, // 签字审批人ID
			{ "CGUARANTYPEOPLE", "CGUARANTYPEOPLE" },
			{ "SENDCHITFLAG", "SENDCHITFLAG" },
			{ "OAPPROVEFLAG", "OAPPROVEFLAG" }, // OA审批标识
			{ "ABYSUM", "ABYSUM" }, // 赎楼资金
			{ "LOADRELABARCODE", "LOADRELABARCODE" }, // 贷款关联保险条码
			{ "CSINGLNASSURE", "CSINGLNASSURE" }, // 单一大额关联人保证
			{ "LOANRELACONTRACTNO", "LOANRELACONTRACTNO" }, // 贷款关联担保合同号码
			{ "HASBOTHFLAG", "HASBOTHFLAG" }, // 有共同还款人标识
			{ "CTOGETHERBORROWER", "CTOGETHERBORROWER" }, // 共同借款人人数
			{ "SELLERINFORMATION", "SELLERINFORMATION" }, // 卖家信息
			{ "OPERATEUSERMIND", "OPERATEUSERMIND" },
			{ "saleteamid", "saleteamid" }, // 渠道团队ID
			{ "ENTNAME", "ENTNAME" }, // 工商门店名称
			{ "PAYTYPE", "PAYTYPE" }, // 贷款保险产品类型
			{ "ACCOUNTOPENFEE", "ACCOUNTOPENFEE" }, // 开户费
			{ "PAYMENTMODE", "PAYMENTMODE" }, // 还款方式
			{ "ISNEWCUSTOMER", "ISNEWCUSTOMER" }, // 是否新客户
			{ "ISNEWCUSTOMERTIME", "ISNEWCUSTOMERTIME" }, // 是否新客户次数
			{ "BANKFLAG", "BANKFLAG" }, // 放款银行标识
			{ "BUSINESSKIND", "BUSINESSKIND" }, // 业务类型
			{ "CUSTOMERTYPE", "CUSTOMERTYPE" } // 客户群标识	
			};

	/**
	 * SERIALNO takes #BPSerialNo# and CONTRACTSERIALNO takes #BCSerialNo#, the placeholder
	 * CONTRACT_ARR uses for its SERIALNO, so filling both with one value links the two rows; PA_XB
	 * reuses #BPSerialNo# in Relativeserialno the same way. BASERATE and BUSINESSRATE come only
	 * from placeholders, while RATECODE, BASERATETYPE, PUTOUTSTATUS and PUTOUTTYPE are fixed
	 * literals. Target and source names can differ: RATEADJUSTTYPE reads ADJUSTRATETYPE, and
	 * TRANSFERACCNO reads transferAccount, a column BA_XB writes.
	 */
	public static String[][] PUT_ARR = {
			{ "SERIALNO", "'#BPSerialNo#'" },
			{ "CONTRACTSERIALNO", "'#BCSerialNo#'" },
			{ "CUSTOMERID", "CUSTOMERID" },
			{ "CUSTOMERNAME", "CustomerName" },
			{ "BUSINESSTYPE", "BUSINESSTYPE" },
			{ "CURRENCY", "CURRENCY" },
			{ "OPERATEORGID", "OPERATEORGID" },
			{ "RETURNTYPE", "RETURNTYPE" },
			{ "RETURNPERIOD", "RETURNPERIOD" }, // 付息周期
			{ "BEGINDATE", "''" },
			{ "RATECODE", "'01'" },
			{ "RATEMODE", "RATEMODE" },
			{ "RATEFLOATTYPE", "RATEFLOATTYPE" },
			{ "BASERATETYPE", "'010'" },
			{ "BASERATE", "'#BaseRate#'" },
			{ "RATEFLOAT", "RATEFLOAT" }, // 浮动百分比
			{ "BUSINESSRATE", "'#ExecuteRate#'" },
			{ "BUSINESSSUM", "BUSINESSSUM" },
			{ "PUTOUTSTATUS", "'0'" },
			{ "MAINRETURNTYPE", "MAINRETURNTYPE" },
			{ "LOANTERM", "LOANTERM" },
			{ "HOLDBALANCE", "HOLDBALANCE" },
			{ "RATEADJUSTTYPE", "ADJUSTRATETYPE" },
			{ "LOANTERMFLAG", "LOANTERMFLAG" },
			{ "DEDUCTACCNO", "DEDUCTACCNO" },
			{ "CALCTERM", "CALCTERM" },
			{ "OPERATEUSERID", "OPERATEUSERID" },
			{ "INPUTORGID", "'#OrgID#'" },
			{ "INPUTUSERID", "INPUTUSERID" },
			{ "INPUTDATE", "'#DeductDate#'" },
			{ "UPDATEDATE", "'#DeductDate#'" },
			{ "TRANSFERACCNO", "transferAccount"},
			{ "PUTOUTTYPE", "'010'" },
			{ "PURPOSE", "Purpose" },
			{ "VOUCHTYPE", "VOUCHTYPE" },
			{ "APPLYDATE", "'#DeductDate#'" },
			{ "saleteamid", "saleteamid" }, // 渠道团队ID
			{ "BAR_CODE_NO", "BAR_CODE_NO" }, // 条码号
			{ "PUTOUTCHANNEL", "'01'" }, // 发放渠道
			{ "BANKFLAG", "BANKFLAG" }, // 放款银行标识
			{ "BUSINESSKIND", "BUSINESSKIND" }, // 业务种类
			{ "CUSTOMERTYPE", "CUSTOMERTYPE" } // 客户群标识	
			};

	/**
	 * CUSTOMERID comes from the #CustomerID# placeholder while CERTID takes the source CustomerID,
	 * so the source identifier lands in the certificate column and the new key is supplied
	 * separately. Type, status, input user and remark are literals, so the remark text is stored
	 * exactly as written here.
	 */
	public static String[][] CI_XC = {
			{ "CUSTOMERID","'#CustomerID#'" },
			{ "CUSTOMERNAME","CustomerName" },
			{ "CUSTOMERTYPE","'03'" },
			{ "CERTTYPE","CertType" },
			{ "CERTID","CustomerID" },
			{ "INPUTORGID","'#BelongOrgID#'" },
			{ "INPUTUSERID","'OPS'" },
			{ "Status","'1'" },
			{ "INPUTDATE","'#DealDate#'" },
			{ "REMARK","'信保系统自动导入'" }
			};

	/**
	 * Every expression here is a literal or a placeholder and none reads a source column. An
	 * insert built from it therefore writes one identical row for each source row its where clause
	 * matches; a where clause matching three rows yields three duplicates.
	 */
	public static String[][] CB_XC = {
			{ "CUSTOMERID","'#CustomerID#'" },
			{ "ORGID","'#BelongOrgID#'" },
			{ "USERID","'OPS'" },
			{ "BELONGATTRIBUTE","'1'" },
			{ "BELONGATTRIBUTE1","'1'" },
			{ "BELONGATTRIBUTE2","'1'" },
			{ "BELONGATTRIBUTE3","'1'" },
			{ "BELONGATTRIBUTE4","'1'" },
			{ "INPUTUSERID","'OPS'" },
			{ "INPUTORGID","'#BelongOrgID#'" }
			};

	/**
	 * Coded fields pass through getCodeForTradeReturn with a code type name, the source value and
	 * 'XB_LOAN'. FAMILYADD and WORKADD concatenate two getitemname lookups on 'AreaCode' with the
	 * free-text address. For an AddressHead of ABC123, substr gives ABC, so the first lookup uses
	 * ABC000, the second uses ABC123, and FamilyAdd is appended. The zone and area fields come
	 * from placeholders, and many others are fixed literals.
	 */
	public static String[][] II_XC = {
			{ "CUSTOMERID","'#CustomerID#'" },
			{ "Certtype","getCodeForTradeReturn('CertType',CertType,'XB_LOAN')" },
			{ "Certid","CustomerID" },
			{ "Fullname","CustomerName" },
			{ "Sex","Sex" },
			{ "Birthday","Birthday" },
			{ "MARRIAGE","Marriage" },
			{ "Familystatus","Familystatus" },
			{ "FAMILYADD","getitemname('AreaCode',substr(AddressHead,1,3)||'000')||getitemname('AreaCode',AddressHead)||FamilyAdd" },
			{ "FamilyZIP","FamilyZIP" },
			{ "MOBILETELEPHONE","MobileTel" },
			{ "FAMILYTEL","FamilyTel" },
			{ "OCCUPATION","getCodeForTradeReturn('Occupation',Occupation,'XB_LOAN')" },
			{ "POSIONLEVEL","getCodeForTradeReturn('PosionLevel',HeadShip,'XB_LOAN')" },
			{ "MonthIncome","MonthlyWages" },
			{ "WORKCORP","Employment" },
			{ "WORKADD","getitemname('AreaCode',substr(CompanyAddHead,1,3)||'000')||getitemname('AreaCode',CompanyAddHead)||CompanyAdd" },
			{ "WORKTEL","CompanyTel" },
			{ "EDUEXPERIENCE","getCodeForTradeReturn('EducationExperience',EduExperience,'XB_LOAN')" },
			{ "InputOrgID","'#BelongOrgID#'" },
			{ "InputUserID","'OPS'" },
			{ "INPUTDATE","InputDate" },
			{ "UPDATEDATE","'#UpdateDate#'" },
			{ "UNITKIND","getCodeForTradeReturn('UnitKind',UnitKind,'XB_LOAN')" },
			{ "WORKNATURE","getCodeForTradeReturn('WorkNature',UnitType,'XB_LOAN')" },
			{ "OWNOTHERPROPERTY","'0'" },
			{ "LOCALYEAR","FamilyYear" },
			{ "CHILDFLAG","'0'" },
			{ "CHARACTER","Character" },
			{ "NATIVEADD","Address1" },
			{ "FIRSTTEL","'10'" },
			{ "FIRSTEMAIL","getCodeForTradeReturn('FirstEmail',AddressSelect,'XB_LOAN')" },
			{ "REGIONALISM","AddressHead" },
			{ "HOUSEZONE","'#HouseZone#'" },
			{ "HOUSEAREA","'#HouseArea#'" },
			{ "CORPZONE","'#CorpZone#'" },
			{ "CORPAREA","'#CorpArea#'" },
			{ "WORKZIP","CompanyZip" },
			{ "Department","'0'" },
			{ "HeadShip","'0'" },
			{ "EmployeeType","'020'" },
			{ "SpecialQualificationType","'010'" },
			{ "WorkBeginDate","'1'" },
			{ "WageOffFlag","'0'" },
			{ "LocalHouseFlag","'0'" },
			{ "InsurFlag","'0'" },
			{ "MonthCashout","'0'" },
			{ "SocialInsuranceFlag","'0'" },
			{ "country","'CHN'" },
			{ "MONTHLYREPAYMENT","unsecured1" }
			};

	/**
	 * Holds the same pairs as II_XC, in the same order, minus the leading CUSTOMERID pair, so an
	 * update built from it never rewrites the target key. The two lists are separate arrays, so an
	 * edit to one is not carried over to the other.
	 */
	public static String[][] IIUpdate_XC = {
			{ "Certtype","getCodeForTradeReturn('CertType',CertType,'XB_LOAN')" },
			{ "Certid","CustomerID" },
			{ "Fullname","CustomerName" },
			{ "Sex","Sex" },
			{ "Birthday","Birthday" },
			{ "MARRIAGE","Marriage" },
			{ "Familystatus","Familystatus" },
			{ "FAMILYADD","getitemname('AreaCode',substr(AddressHead,1,3)||'000')||getitemname('AreaCode',AddressHead)||FamilyAdd" },
			{ "FamilyZIP","FamilyZIP" },
			{ "MOBILETELEPHONE","MobileTel" },
			{ "FAMILYTEL","FamilyTel" },
			{ "OCCUPATION","getCodeForTradeReturn('Occupation',Occupation,'XB_LOAN')" },
			{ "POSIONLEVEL","getCodeForTradeReturn('PosionLevel',HeadShip,'XB_LOAN')" },
			{ "MonthIncome","MonthlyWages" },
			{ "WORKCORP","Employment" },
			{ "WORKADD","getitemname('AreaCode',substr(CompanyAddHead,1,3)||'000')||getitemname('AreaCode',CompanyAddHead)||CompanyAdd" },
			{ "WORKTEL","CompanyTel" },
			{ "EDUEXPERIENCE","getCodeForTradeReturn('EducationExperience',EduExperience,'XB_LOAN')" },
			{ "InputOrgID","'#BelongOrgID#'" },
			{ "InputUserID","'OPS'" },
			{ "INPUTDATE","InputDate" },
			{ "UPDATEDATE","'#UpdateDate#'" },
			{ "UNITKIND","getCodeForTradeReturn('UnitKind',UnitKind,'XB_LOAN')" },
			{ "WORKNATURE","getCodeForTradeReturn('WorkNature',UnitType,'XB_LOAN')" },
			{ "OWNOTHERPROPERTY","'0'" },
			{ "LOCALYEAR","FamilyYear" },
			{ "CHILDFLAG","'0'" },
			{ "CHARACTER","Character" },
			{ "NATIVEADD","Address1" },
			{ "FIRSTTEL","'10'" },
			{ "FIRSTEMAIL","getCodeForTradeReturn('FirstEmail',AddressSelect,'XB_LOAN')" },
			{ "REGIONALISM","AddressHead" },
			{ "HOUSEZONE","'#HouseZone#'" },
			{ "HOUSEAREA","'#HouseArea#'" },
			{ "CORPZONE","'#CorpZone#'" },
			{ "CORPAREA","'#CorpArea#'" },
			{ "WORKZIP","CompanyZip" },
			{ "Department","'0'" },
			{ "HeadShip","'0'" },
			{ "EmployeeType","'020'" },
			{ "SpecialQualificationType","'010'" },
			{ "WorkBeginDate","'1'" },
			{ "WageOffFlag","'0'" },
			{ "LocalHouseFlag","'0'" },
			{ "InsurFlag","'0'" },
			{ "MonthCashout","'0'" },
			{ "SocialInsuranceFlag","'0'" },
			{ "country","'CHN'" },
			{ "MONTHLYREPAYMENT","unsecured1" }
			};

	/**
	 * Maps an incoming application onto the target mostly with fixed values: the term unit is 'M',
	 * the business type is '1150060', and the repayment, guarantee and pricing codes are literals.
	 * Values that vary outside the source row come from the #SerialNoBA#, #CustomerID#,
	 * #BelongOrgID#, #DealDate# and #XBRATEFLOAT# placeholders. #BelongOrgID# fills both
	 * OPERATEORGID and INPUTORGID, and #DealDate# fills all three dates.
	 */
	public static String[][] BA_XB = {
			{ "BAR_CODE_NO","BAR_CODE_NO" },  //条码
			{ "SERIALNO","'#SerialNoBA#'" },  //流水号
			{ "CUSTOMERNAME","ApplicantName" },  //客户名称
			{ "CURRENCY","getCodeForTradeReturn('Currency',applycurrency,'XB_LOAN')" },  //币种
			{ "BUSINESSSUM","ApplySum" },  //申请金额
			{ "LOANTERM","ApplyTermMonth" },  //申请期限
			{ "LOANTERMFLAG","'M'" },  //期限单位
			{ "RETURNTYPE","'1'" },  //还款方式
			{ "MAINRETURNTYPE","'1'" },  //主要还款方式
			{ "PURPOSE","ApplyPurpose" },  //用途
			{ "VOUCHTYPE","'010'" },  //担保方式
			{ "SENDCHITFLAG","'1'" },  //发放标识
			{ "RATEMODE","'01'" },  //定价方式
			{ "ADJUSTRATETYPE","'5'" },  //调整类型
			{ "OPERATEORGID","'#BelongOrgID#'" },  //经办机构
			{ "INPUTORGID","'#BelongOrgID#'" },  //登记机构
			{ "OPERATEUSERID","UserID" },  //经办人
			{ "INPUTUSERID","'admin'" },  //登记人
			{ "saleteamid","OrgID" }, //渠道ID
			{ "OPERATEDATE","'#DealDate#'" }, //经办日期
			{ "INPUTDATE","'#DealDate#'" },  //登记日期
			{ "UPDATEDATE","'#DealDate#'" }, //更新日期
			{ "CustomerID","'#CustomerID#'" }, //客户ID
			{ "RateFloatType","'01'" },  //浮动方式
			{ "RateFloat","'#XBRATEFLOAT#'" },  //利率浮动比
			{ "ReturnPeriod","'1'" },  //付息周期
			{ "BusinessType","'1150060'" },  //业务类型
			{ "DEDUCTACCNO","Account" },  //放款账号
			{ "transferAccount","transferAccount" },  //投保人账号,用于保证金
			{ "loanPurposeAmt","loanPurposeAmt" },  //用于保证金金额
			{ "SealType","'02'" },  //印鉴类型
			{ "GoldFlag","'0'" },  //黄金标识
			{ "PreSignFlag","'1'" },  //预签标识
			{ "channel","'06'" },  //渠道
			{ "PAYTYPE","INSURANCE_PRODUCT_TYPE" },  //保险产品类型
			{ "ACCOUNTOPENFEE","HDLG_FEE" },  //合贷联贷费用
			
			{ "BANKFLAG","'PAB'" },  //放款银行标识
			{ "BUSINESSKIND","'RCPM'" },  //业务种类
			{ "CUSTOMERTYPE","'03'" }  //客户群标识
			};

	/**
	 * GUARANTYID comes from a placeholder while the source GuarantyID goes into InsurNo. The
	 * ARTIFICIALNO subquery in CONTRACT_ARR joins gi.InsurNo to xb.guarantyid, so that lookup
	 * depends on InsurNo being filled this way. GUARANTYTYPE is fixed, and Currency is translated
	 * through getCodeForTradeReturn.
	 */
	public static String[][] GI_XI = { 
			{ "GUARANTYID","'#GUARANTYID#'" }, // 押品编号
			{ "GUARANTYTYPE","'010010'" }, // 担保品类型
			{ "SIGNORG","InsurerNameDetail" }, // 签发机构
			{ "OwnerName","PolicyHolder" }, // 所有权人
			{ "AssureName","Beneficiary" }, // 担保权人
			{ "InsurSum","InsureSum" }, // 保险金额
			{ "Currency","getCodeForTradeReturn('Currency',GuarantyCurrency,'XB_LOAN')" }, // 保险币种
			{ "Date1","InsureBeginDate" }, // 保险起始日
			{ "Date2","InsureEndDate" }, // 保险终止日
			{ "CONFIRMVALUE","ConfirmValue" }, // 抵押价值
			{ "Attribute1","OperatorName" }, // 经办人员
			{ "Attribute2","ContractNum" }, // 合同编号
			{ "InsurNo","GuarantyID" }// 保单号
			};
	
	/**
	 * Links a guaranty to a contract. contractno and guarantyid are copied from the source row,
	 * and objectno is the #BCSerialNo# placeholder shared with CONTRACT_ARR and PUT_ARR.
	 * objecttype is fixed to 'CBContractApply'; the ARTIFICIALNO subquery in CONTRACT_ARR filters
	 * on 'CBCreditApply' instead.
	 */
	public static String[][] GR_GR = { 
			{ "contractno","contractno" }, 
			{ "guarantyid","guarantyid" }, 
			{ "objecttype","'CBContractApply'" }, 
			{ "objectno","'#BCSerialNo#'" }, 
			{ "channel","'NEW'" }, 
			{ "status","'01'" }
			};

	/**
	 * Sum and Currency are scalar subqueries on xb_insurance correlated with xb.guarantyid, so the
	 * source must be reachable as xb in the from clause. Each keeps its own as alias, which is
	 * legal because formatInsert and formatUpdate both put second elements in a select list. The
	 * inbound and outbound bank flags and the outbound bank name are literals, and the account
	 * names and numbers come from source columns. Relativeserialno carries #BPSerialNo#, the
	 * PUT_ARR serial.
	 */
	public static String[][] PA_XB = { 
			{ "Serialno","'#PASerialNo#'" }, //流水号 
			{ "Relativeserialno","'#BPSerialNo#'" },//出账流水号 
			{ "Accounttype","'03'" },//入账来源 
			{ "Sum","(select xi.confirmvalue from xb_insurance xi where xi.guarantyid = xb.guarantyid) as sum " },//金额 
			
			{ "Accountinname","transferAccountName" }, //转入账号名称
			{ "Accountinno","transferAccount" }, //转入账号
			{ "BankFlagIn","'SDB'" }, //转入银行标识
			{ "Accountinbank","transferBankName" }, //转入银行名称
			
			
			{ "inputorgid","'#OrgID#'" },//登记机构号 
			{ "inputuserid","'#UserID#'" },//登记人号 
			{ "inputdate","'#DeductDate#'" },//登记日期 
			{ "updatedate","'#DeductDate#'" },//更新日期 
			{ "Approveinstatus","'1'" },//同城异地状态 
			
			{ "Accountoutname","Applicantname" },//转出账号名称 
			{ "Accountoutno","Account" },//转出账号 
			{ "BankFlagOut","'PAB'" },//转出银行标识 
			{ "Accountoutbank","'示例银行'" },//转出银行名称
			{ "Accountinflag","'1'" },//转入账号标志 
			{ "Accountoutflag","'1'" },//转出账号标志 
			{ "Currency","(select getCodeForTradeReturn('Currency',xi.guarantycurrency,'XB_LOAN') from xb_insurance xi where xi.guarantyid = xb.guarantyid) as currency " }//币种 
			};

	/**
	 * CheckNo, ObjectNo, InputTime and UpdateUser come from placeholders, and ObjectType is fixed
	 * to 'CBCreditApply'. The remaining columns, including SerialNo and UpdateTime, are copied by
	 * name from the source row.
	 */
	public static String[][] CKLT_CKL = { 
			{ "CheckNo","'#CheckNo#'" },//流水号
			{ "DocType","DocType" },//文档代码  
			{ "DocTypeName","DocTypeName" },//文档名称  
			{ "ObjectType","'CBCreditApply'" },//业务类型  
			{ "ObjectNo","'#ObjectNo#'" },//对象编号  
			{ "ListID","ListID" },//文档序号  
			{ "CheckResult","CheckResult" },//查验结果  
			{ "InputTime","'#InputTime#'" },//登记时间  
			{ "UpdateUser","'#UpdateUser#'" },//更新人  
			{ "ContractCheck","ContractCheck" },//签约材料检查点  
			{ "BeforePutoutCheck","BeforePutoutCheck" },//发放前材料检查点  
			{ "AfterPutoutCheck","AfterPutoutCheck" },//发后材料检查点  
			{ "SerialNo","SerialNo" },//流水号  
			{ "UpdateTime","UpdateTime" } //更新时间  
			};
}

/*
 * Holds static column-mapping tables for copying records between SQL tables. Each row is a pair:
 * the first element names a target column, and the second is a SQL select-list expression that
 * produces its value. That expression is a source column, a quoted literal such as '1' or '' for
 * empty, a function call, or a scalar subquery. Tokens between # signs inside quotes, like
 * '#BCSerialNo#', are plain text that CopyUnit.pretreatConstant can replace before the statement
 * runs. CopyUnit.formatInsert and formatUpdate read index 0 as the column and index 1 as the
 * expression, so every row must keep exactly two elements.
 */
package com.velvora.XBLoan;

/**
 * The arrays are public, static and not final, so any caller can reassign or edit them, and every
 * statement built from them afterwards sees the change. Some expressions depend on the query
 * around them. The PA_XB subqueries refer to an alias xb and carry their own "as" aliases, and the
 * ARTIFICIALNO subquery in CONTRACT_ARR compares against serialno without a qualifier. The source
 * table text passed with these arrays must therefore supply those names.
 */
public class CodeArray {
	
	//CONTRACT_ARR 合同申请表码值
	  public static String[][] CONTRACT_ARR =
	  {
	    {"SERIALNO","'#BCSerialNo#'"}, //合同流水号
	    {"RELATIVESERIALNO","SERIALNO"}, //关联流水号
	    {"ARTIFICIALNO", "(select xb.bankcontractno from guaranty_info gi,guaranty_relative gr,xb_business xb where gi.guarantyid = gr.guarantyid and gi.InsurNo = xb.guarantyid and gr.objecttype = 'CBCreditApply' and gr.objectno = serialno)"},//信保合同编号
	    {"CUSTOMERID","CUSTOMERID"}, //客户代码
	    {"CUSTOMERNAME","CUSTOMERNAME"},
	    {"BUSINESSTYPE","BUSINESSTYPE"},//产品代码
	    {"BUSINESSSUBTYPE","BUSINESSSUBTYPE"},//产品类型
	    {"OCCURTYPE","OCCURTYPE"},//发生类型
	    {"RELATIVEAGGREEMENT","RELATIVEAGGREEMENT"},
	    {"CURRENCY","CURRENCY"},
	    {"BUSINESSSUM", "BUSINESSSUM"},//申请/合同金额
	    {"BASERATE","BASERATE"},//基准利率
	    {"RATEFLOATTYPE","RATEFLOATTYPE"},//利率浮动方式
	    {"RATEFLOAT","RATEFLOAT"},//利率浮动百分比
	    {"BUSINESSRATE","BUSINESSRATE"},//利率
	    {"RETURNTYPE","RETURNTYPE"},//还款方式
	    {"PURPOSE", "PURPOSE"},//贷款用途
	    {"VOUCHTYPE","VOUCHTYPE"},//主担保方式
	    {"APPLYTYPE","APPLYTYPE"},//申请的发生类型
	    {"EXTENDTIMES","''"},//展期次数
	    {"LNGOTIMES","''"},//垫款转贷款次数
	    {"GOLNTIMES","''"},//贷款转垫款次数
	    {"DRTIMES","''"},//债务重组次数
	    {"PUTOUTSUM","businesssum"},//已支用金额
	    {"ACTUALPUTOUTSUM","0"},//实际发放金额
	    {"OPERATEORGID","OPERATEORGID"},//经办机构
	    {"OPERATEUSERID","OPERATEUSERID"},//经办人
	    {"INPUTORGID","INPUTORGID"},
	    {"INPUTUSERID", "INPUTUSERID"},
	    {"INPUTDATE", "INPUTDATE"},
	    {"UPDATEDATE", "UPDATEDATE"},
	    {"PIGEONHOLEDATE", "PIGEONHOLEDATE"},
	    {"REMARK", "REMARK"},
	    {"FREEZEFLAG","'1'"},//冻结标志
	    {"ADJUSTRATETYPE","ADJUSTRATETYPE"},//利率调整方式
	    {"LOANTERM","LOANTERM"},//期限
	    {"TEMPSAVEFLAG","TEMPSAVEFLAG"},//暂存标志
	    {"RETURNPERIOD","RETURNPERIOD"},//还款周期
	    {"GAINAMOUNT","GAINAMOUNT"},//定额转贷
	    {"GAINCYC","GAINCYC"},//定额转贷周期 
	    {"LOANTERMFLAG","LOANTERMFLAG"},//期限单位
	    {"BEGINDATE","''"},//起始日
	    {"RATECODE","RATECODE"},//利率代码
	    {"RATEMODE","RATEMODE"},//利率调整方式
	    {"APPROVERESULT","'020'"},//审批结论
	    {"LOANCOUNT","''"},//相同合同流水号的借据数据
	    {"BASERATETYPE","BASERATETYPE"},//基准利率类型
	    {"BALANCE","BUSINESSSUM"},//余额
	    {"CYCLEFLAG","CYCLEFLAG"},//循环标志
	    {"INTRODUCERID","INTRODUCERID"},
	    {"SALECHANNELID","SALECHANNELID"},
	    {"SEALTYPE","SEALTYPE"},
	    {"SCHEMENO","SCHEMENO"},//方案号
	    {"MANAGEORGID","OPERATEORGID"},//主管机构
	    {"MANAGEUSERID","(select WorkID from SALE_MANAGER where SerialNo = OPERATEUSERID)"},//主管客户经理
	    {"FINISHDATE","''"},//终结日期
	    {"SIGNADDRESS","Signedplace"},//签约地点
	    {"HOLDBALANCE","HOLDBALANCE"},//预扣金额
	    {"CALCTERM","CALCTERM"},//折算期限
	    {"MAINRETURNTYPE","MAINRETURNTYPE"},//主要还款来源
	    {"GRACETERMFLAG","GRACETERMFLAG"},//宽限期标志
	    {"GRACETERM","GRACETERM"},//宽限期
	    {"GRACETERMPAY","GRACETERMPAY"},//宽限期每期还款金额
	    {"FLAG2","FLAG2"},//是否落实主要还款来源
	    {"BUYADDRESS","BUYADDRESS"},
	    {"LTVVALUE","LTVVALUE"},//抵押物价值
	    {"GOLDFLAG","GOLDFLAG"},//是否白名单客户
	    {"OPERATEDATE","OPERATEDATE"},//经办日期
	    {"CHANNEL","CHANNEL"},//渠道
	    {"BAR_CODE_NO","BAR_CODE_NO"},//条形码编号
	    {"APPROVEDATE","APPROVEDATE"},//批复日期
	    {"CYCLERATIO","CYCLERATIO"},//循环比例
	    {"PHASETYPE","'020'"},//信贷阶段
	    {"HOUSEAREAGE","HOUSEAREAGE"},//房龄
	    {"HOUSEPRICE","HOUSEPRICE"},//房屋总价
	    {"HOUSECOUNT","HOUSECOUNT"},//房屋总户数
	    {"BETTERRATEFLAG","BETTERRATEFLAG"},//是否优惠利率申请
	    {"PRESIGNFLAG","PRESIGNFLAG"},//是否预签约
	    {"PREAPPROVERID","PREAPPROVERID"},//签章员ID
	    {"CGUARANTYPEOPLE","CGUARANTYPEOPLE"},
	    {"SENDCHITFLAG","SENDCHITFLAG"},//是否授权送达回证
	    {"OAPPROVEFLAG","OAPPROVEFLAG"},//是否OA审批
	    {"ABYSUM","ABYSUM"},
	    {"LOADRELABARCODE","LOADRELABARCODE"},
	    {"CSINGLNASSURE","CSINGLNASSURE"},
	    {"LOANRELACONTRACTNO","LOANRELACONTRACTNO"},//贷款关联合同
	    {"HASBOTHFLAG","HASBOTHFLAG"},//是否有共同借款人
	    {"CTOGETHERBORROWER","CTOGETHERBORROWER"},//共同借款人ID
	    {"SELLERINFORMATION","SELLERINFORMATION"},
	    {"OPERATEUSERMIND","OPERATEUSERMIND"},//经办人电话
	    {"saleteamid","saleteamid"},
	    {"ENTNAME","ENTNAME"},//商户名称
	    {"PAYTYPE","PAYTYPE"},
	    {"ACCOUNTOPENFEE","ACCOUNTOPENFEE"},
	    {"PAYMENTMODE", "PAYMENTMODE"},
	    {"ISNEWCUSTOMER", "ISNEWCUSTOMER"},//是否新客户
	    {"ISNEWCUSTOMERTIME", "ISNEWCUSTOMERTIME"},//新客户开户时间
	    {"BANKFLAG","BANKFLAG"},//金融机构
	    {"BUSINESSKIND","BUSINESSKIND"},//通联产品代码
	    {"CUSTOMERTYPE","CUSTOMERTYPE"},//主体类型
	    {"APPENDSUMFLAG","APPENDSUMFLAG"},//是否犹豫期后追加标志
	    {"formerserialno","formerserialno"}//原申请流水号
	  };
	  
	  //PUT_ARR 借据申请表码值
	  public static String[][] PUT_ARR =
	  {
	    {"SERIALNO","'#BPSerialNo#'"}, //借据流水号
	    {"CONTRACTSERIALNO","'#BCSerialNo#'"},//合同流水号
	    {"CUSTOMERID","CUSTOMERID"},
	    {"CUSTOMERNAME","CustomerName"},
	    {"BUSINESSTYPE","BUSINESSTYPE"},
	    {"CURRENCY","CURRENCY"},
	    {"OPERATEORGID","OPERATEORGID"},//经办机构
	    {"RETURNTYPE","RETURNTYPE"},//还款方式
	    {"RETURNPERIOD","RETURNPERIOD"},//还款周期
	    {"BEGINDATE","''"},//起始日
	    {"RATECODE","'01'"},//利率代码
	    {"RATEMODE","RATEMODE"},//利率调整方式
	    {"RATEFLOATTYPE","RATEFLOATTYPE"},//利率浮动方式
	    {"BASERATETYPE","'010'"},//基准利率类型
	    {"BASERATE","'#BaseRate#'"},//基准利率
	    {"RATEFLOAT","RATEFLOAT"},//利率浮动百分比
	    {"BUSINESSRATE","'#ExecuteRate#'"},//执行利率
	    {"BUSINESSSUM","BUSINESSSUM"},//金额
	    {"PUTOUTSTATUS","'0'"},//放款状态
	    {"MAINRETURNTYPE","MAINRETURNTYPE"},//主要还款来源
	    {"LOANTERM","LOANTERM"},//期限
	    {"HOLDBALANCE","HOLDBALANCE"},//预扣金额
	    {"RATEADJUSTTYPE","ADJUSTRATETYPE"},//利率调整方式
	    {"LOANTERMFLAG","LOANTERMFLAG"},//期限单位
	    {"DEDUCTACCNO","DEDUCTACCNO"},//扣款账号
	    {"CALCTERM","CALCTERM"},//折算期限
	    {"OPERATEUSERID","OPERATEUSERID"},//经办人
	    {"INPUTORGID","'#OrgID#'"},
	    {"INPUTUSERID", "INPUTUSERID"},
	    {"INPUTDATE", "'#DeductDate#'"},
	    {"UPDATEDATE","'#DeductDate#'"},
	    {"TRANSFERACCNO","transferAccount"},
	    {"PUTOUTTYPE","'010'"},//放款方式
	    {"PURPOSE","Purpose"},
	    {"VOUCHTYPE","VOUCHTYPE"},
	    {"APPLYDATE","'#DeductDate#'"},
	    {"saleteamid","saleteamid"},//销售团队ID
	    {"BAR_CODE_NO","BAR_CODE_NO"},//额度条形码
	    {"PUTOUTCHANNEL","'01'"},//放款渠道
	    {"BANKFLAG","BANKFLAG"},//金融机构
	    {"BUSINESSKIND","BUSINESSKIND"},//通联产品代码
	    {"CUSTOMERTYPE","CUSTOMERTYPE"},//主体类型
	    {"CURUSERID","INPUTUSERID"}//签章员id
	  };
	  
	  //CI_XC 公司客户基本信息表码值
	    public static String[][] CI_XC =
	    {
	      {"CUSTOMERID","'#CustomerID#'"}, 
	      {"CUSTOMERNAME","CustomerName"},
	      {"CUSTOMERTYPE","'03'"},
	      {"CERTTYPE","CertType"},
	      {"CERTID","CustomerID"},
	      {"INPUTORGID","'#BelongOrgID#'"},
	      {"INPUTUSERID","'OPS'"},
	      {"Status","'1'"},
	      {"INPUTDATE","'#DealDate#'"},
	      {"REMARK","'信保系统自动导入'"}
	    };
	    
	    //CB_XC 客户授权表码值
	    public static String[][] CB_XC =
	    {
	      {"CUSTOMERID","'#CustomerID#'"}, 
	      {"ORGID","'#BelongOrgID#'"},
	      {"USERID","'OPS'"},
	      {"BELONGATTRIBUTE","'1'"},
	      {"BELONGATTRIBUTE1","'1'"},
	      {"BELONGATTRIBUTE2","'1'"},
	      {"BELONGATTRIBUTE3","'1'"},
	      {"BELONGATTRIBUTE4","'1'"},
	      {"INPUTUSERID","'OPS'"},
	      {"INPUTORGID","'#BelongOrgID#'"}
	    };
	    
	    //II_XC 个人客户基本信息表码值  
	      public static String[][] II_XC =
	      {
	        {"CUSTOMERID","'#CustomerID#'"}, //客户编号
	        {"Certtype","getCodeForTradeReturn('CertType',CertType,'XB_LOAN')"}, //证件类型
	        {"Certid","CustomerID"},
	        {"Fullname","CustomerName"},
	        {"Sex","Sex"},
	        {"Birthday","Birthday"},
	        {"MARRIAGE","Marriage"},
	        {"Familystatus","Familystatus"},
	        {"FAMILYADD","replace(replace(getitemallname('AreaCode',AddressHead), '\\', ''),'市辖区','')||FamilyAdd"},
	        {"FamilyZIP","FamilyZIP"},
	        {"MOBILETELEPHONE","MobileTel"},
	        {"FAMILYTEL","FamilyTel"},
	        {"OCCUPATION","getCodeForTradeReturn('Occupation',Occupation,'XB_LOAN')"},
	        {"POSIONLEVEL","getCodeForTradeReturn('PosionLevel',HeadShip,'XB_LOAN')"},
	        {"MonthIncome","MonthlyWages"},
	        {"WORKCORP","Employment"},
	        {"WORKADD","replace(replace(getitemallname('AreaCode',CompanyAddHead),'\\',''),'市辖区','')||CompanyAdd"},
	        {"WORKTEL","CompanyTel"},
	        {"EDUEXPERIENCE","getCodeForTradeReturn('EducationExperience',EduExperience,'XB_LOAN')"},
	        {"InputOrgID","'#BelongOrgID#'"},
	        {"InputUserID","'OPS'"},
	        {"INPUTDATE","InputDate"},
	        {"UPDATEDATE","'#UpdateDate#'"},
	        {"UNITKIND","getCodeForTradeReturn('UnitKind',UnitKind,'XB_LOAN')"},
	        {"WORKNATURE","getCodeForTradeReturn('WorkNature',UnitType,'XB_LOAN')"},
	        {"OWNOTHERPROPERTY","'0'"},
	        {"LOCALYEAR","FamilyYear"},
	        {"CHILDFLAG","'0'"},
	        {"CHARACTER","Character"},
	        {"NATIVEADD","Address1"},
	        {"FIRSTTEL","'10'"},
	        {"FIRSTEMAIL","getCodeForTradeReturn('FirstEmail',AddressSelect,'XB_LOAN')"},
	        {"REGIONALISM","AddressHead"},
	        {"HOUSEZONE",  "'#HouseZone#'"},
	        {"HOUSEAREA",  "'#HouseArea#'"},
	        {"CORPZONE",  "'#CorpZone#'"},
	        {"CORPAREA",  "'#CorpArea#'"},
	        {"WORKZIP","CompanyZip"},
	        {"Department","'0'"},//信贷部门01信贷管理部门02为空
	        {"HeadShip","'0'"},//行政职务
	        {"EmployeeType","'020'"},//就业情况
	        {"SpecialQualificationType","'010'"},//专业合格证书类型
	        {"WorkBeginDate","'1'"},//目前从事行业时间
	        {"WageOffFlag","'0'"},
	        {"LocalHouseFlag","'0'"},
	        {"InsurFlag","'0'"},
	        {"MonthCashout","'0'"},
	        {"SocialInsuranceFlag","'0'"},
	        {"country","'CHN'"},
	        {"MONTHLYREPAYMENT","unsecured1"}
	      };
	      
	      //IIUpdate_XC 个人客户基本信息表码值  
	        public static String[][] IIUpdate_XC =
	        {
	          {"Certtype","getCodeForTradeReturn('CertType',CertType,'XB_LOAN')"}, //证件类型
	          {"Certid","CustomerID"},             //证件编号
	          {"Fullname","CustomerName"},
	          {"Sex","Sex"},
	          {"Birthday","Birthday"},
	          {"MARRIAGE","Marriage"},
	          {"Familystatus","Familystatus"},
	          {"FAMILYADD","replace(replace(getitemallname('AreaCode',AddressHead), '\\', ''),'市辖区','')||FamilyAdd"},
	          {"FamilyZIP","FamilyZIP"},
	          {"MOBILETELEPHONE","MobileTel"},
	          {"FAMILYTEL","FamilyTel"},
	          {"OCCUPATION","getCodeForTradeReturn('Occupation',Occupation,'XB_LOAN')"},
	          {"POSIONLEVEL","getCodeForTradeReturn('PosionLevel',HeadShip,'XB_LOAN')"},
	          {"MonthIncome","MonthlyWages"},
	          {"WORKCORP","Employment"},
	          {"WORKADD","replace(replace(getitemallname('AreaCode',CompanyAddHead),'\\',''),'市辖区','')||CompanyAdd"},
	          {"WORKTEL","CompanyTel"},
	          {"EDUEXPERIENCE","getCodeForTradeReturn('EducationExperience',EduExperience,'XB_LOAN')"},
	          {"InputOrgID","'#BelongOrgID#'"},
	          {"InputUserID","'OPS'"},
	          {"INPUTDATE","InputDate"},
	          {"UPDATEDATE","'#UpdateDate#'"},
	          {"UNITKIND","getCodeForTradeReturn('UnitKind',UnitKind,'XB_LOAN')"},
	          {"WORKNATURE","getCodeForTradeReturn('WorkNature',UnitType,'XB_LOAN')"},
	          {"OWNOTHERPROPERTY","'0'"},
	          {"LOCALYEAR","FamilyYear"},
	          {"CHILDFLAG","'0'"},
	          {"CHARACTER","Character"},
	          {"NATIVEADD","Address1"},
	          {"FIRSTTEL","'10'"},
	          {"FIRSTEMAIL","getCodeForTradeReturn('FirstEmail',AddressSelect,'XB_LOAN')"},
	          {"REGIONALISM","AddressHead"},
	          {"HOUSEZONE",  "'#HouseZone#'"},
	          {"HOUSEAREA",  "'#HouseArea#'"},
	          {"CORPZONE",  "'#CorpZone#'"},
	          {"CORPAREA",  "'#CorpArea#'"},
	          {"WORKZIP","CompanyZip"},
	          {"Department","'0'"},//信贷部门01信贷管理部门02为空
	          {"HeadShip","'0'"},//行政职务
	          {"EmployeeType","'020'"},//就业情况
	          {"SpecialQualificationType","'010'"},//专业合格证书类型
	          {"WorkBeginDate","'1'"},//目前从事行业时间
	          {"WageOffFlag","'0'"},
	          {"LocalHouseFlag","'0'"},
	          {"InsurFlag","'0'"},
	          {"MonthCashout","'0'"},
	          {"SocialInsuranceFlag","'0'"},
	          {"country","'CHN'"},
	          {"MONTHLYREPAYMENT","unsecured1"},
	          {"CertPlace","CertPlace"},
	          {"CertMaturityDate","CertMaturityDate"},
	          {"WorkAddCode","WorkAddCode"},
	          {"FamilyAddCode","FamilyAddCode"}
	        };
	    
	  //BA_XB 信保额度申请表码值
	  public static String[][] BA_XB =
	  {
	    {"BAR_CODE_NO","BAR_CODE_NO"}, //条形码编号
	    {"SERIALNO","'#SerialNoBA#'"},//流水号
	    {"CUSTOMERNAME","ApplicantName"},
	    {"CURRENCY","getCodeForTradeReturn('Currency',applycurrency,'XB_LOAN')"},
	    {"BUSINESSSUM","ApplySum"},//金额
	    {"LOANTERM","ApplyTermMonth"},//期限
	    {"LOANTERMFLAG","'M'"},//期限单位
	    {"RETURNTYPE","'1'"},//还款方式（协议中还款方式固定填写）
	    {"MAINRETURNTYPE","'1'"},//主要还款来源
	    {"PURPOSE","getCodeForTradeReturn('ApplyPurpose',ApplyPurpose,'XB_LOAN')"},//贷款用途
	    {"VOUCHTYPE","'010'"},//担保方式
	    {"SENDCHITFLAG","'1'"},//是否授权送达回证 是、否
	    {"RATEMODE","'01'"},//利率调整方式
	    {"ADJUSTRATETYPE","'5'"},//利率轮次定价方式
	    {"OPERATEORGID","'#BelongOrgID#'"},//经办机构
	    {"INPUTORGID","'#BelongOrgID#'"},
	    {"OPERATEUSERID","UserID"},//经办人
	    {"INPUTUSERID","'admin'"},
	    {"saleteamid","OrgID"},
	    {"OPERATEDATE","'#DealDate#'"},//经办日期
	    {"INPUTDATE","'#DealDate#'"},//登记日期
	    {"UPDATEDATE","'#DealDate#'"},//更新日期
	    {"CustomerID","'#CustomerID#'"},//客户编号
	    {"RateFloatType","'01'"},//基准利率浮动方式 固定浮动 01 ，浮动比率：02
	    {"RateFloat","'#XBRATEFLOAT#'"},//浮动百分比
	    {"ReturnPeriod","'1'"},//还款频度
	    {"BusinessType","'1150060'"},//产品编号（信保额度申请固定填1150060）
	    {"DEDUCTACCNO","Account"},//扣款账号BA.Account
	    {"transferAccount","transferAccount"}, //转入账号
	    {"FORMERSERIALNO","relativeputoutno"},//原流水号
	    {"loanPurposeAmt","loanPurposeAmt"},//资金用途金额
	    {"SealType","'02'"},//用章方式
	    {"GoldFlag","'0'"},//是否独家方案
	    {"PreSignFlag","'1'"},//是否预签约
	    {"channel","'06'"},//渠道
	    {"PAYTYPE","INSURANCE_PRODUCT_TYPE"},//金额体系类别
	    {"ACCOUNTOPENFEE","HDLG_FEE"},//手续费
	    {"BANKFLAG","'PAB'"},//金融机构
	    {"BUSINESSKIND","'RCPM'"},//通联产品代码
	    {"CUSTOMERTYPE","'03'"},//客户类别
	    {"APPENDSUMFLAG","APPENDSUMFLAG"},//是否犹豫期后追加标志
	    {"PREAPPROVERID","RCPM_PRINTUSERID"}//签章员id
	  };
	  
	  //GI_XI 担保合同表码值
	  public static String[][] GI_XI =
	  {
	    {"GUARANTYID","'#GUARANTYID#'"},
	    {"GUARANTYTYPE","'010010'"},//担保形式(保证)
	    {"SIGNORG","InsurerNameDetail"},//出保人
	    {"OwnerName","PolicyHolder"},//投保人
	    {"AssureName","Beneficiary"},//受益人
	    {"InsurSum","InsureSum"},//保险金额
	    {"Currency","getCodeForTradeReturn('Currency',GuarantyCurrency,'XB_LOAN')"},//币种
	    {"Date1", "InsureBeginDate"},//保险期限起
	    {"Date2","InsureEndDate"},//保险期限止
	    {"CONFIRMVALUE", "ConfirmValue"},//担保确认金额
	    {"Attribute1","OperatorName"},//办理人
	    {"Attribute2","ContractNum"},//单证证明号
	    {"InsurNo","GuarantyID"} //担保编号
	  };
	    
	  //GR_GR 担保与申请关联表码值
	  public static String[][] GR_GR =
	  {
	    {"contractno","contractno"}, //担保合同号
	    {"guarantyid","guarantyid"},//担保编号
	    {"objecttype","'CBContractApply'"},//对象类型
	    {"objectno","'#BCSerialNo#'"},//关联流水号
	    {"channel","'NEW'"},//渠道
	    {"status","'01'"}//状态
	  };
	  
	//PA_XB 放款账户表码值
	  public static String[][] PA_XB =
	  {
	    {"Serialno","'#PASerialNo#'"}, //账户流水号
	    {"Relativeserialno","'#BPSerialNo#'"},//关联流水号
	    {"Accounttype","'03'"},//账户类型
	    {"Sum","(select xi.confirmvalue from xb_insurance xi where xi.guarantyid = xb.guarantyid) as sum "},//账户金额
	    {"Accountinname","transferAccountName"},//转入户名
	    {"Accountinno","transferAccount"},//转入账号
	    {"BankFlagIn","'SDB'"},//金融机构代码
	    {"Accountinbank","transferBankName"},//转入银行
	    {"inputorgid","'#OrgID#'"},//输入机构
	    {"inputuserid","'#UserID#'"},//输入人
	    {"inputdate","'#DeductDate#'"},
	    {"updatedate","'#DeductDate#'"},
	    {"Approveinstatus","'1'"},//提交状态
	    {"Accountoutname","Applicantname"}, //转出户名
	    {"Accountoutno","Account"},//转出账号
	    {"BankFlagOut","'PAB'"},//转出机构
	    {"Accountoutbank","'样例银行'"},//转出银行
	    {"Accountinflag","'1'"},//转入账户类别
	    {"Accountoutflag","'1'"},//转出账户类别
	    {"Currency","(select getCodeForTradeReturn('Currency',xi.guarantycurrency,'XB_LOAN') from xb_insurance xi where xi.guarantyid = xb.guarantyid) as currency "}//币种
	  };
	  
	//CKLT_CKL 检查清单码值
	  public static String[][] CKLT_CKL =
	  {
	    {"CheckNo","'#CheckNo#'"}, //检查清单编号
	    {"DocType","DocType"},//文档类型
	    {"DocTypeName","DocTypeName"},//文档类型名称
	    {"ObjectType","'CBCreditApply'"},//对象类型
	    {"ObjectNo","'#ObjectNo#'"},//对象编号
	    {"ListID","ListID"},//清单项编号
	    {"CheckResult","CheckResult"},//检查结果
	    {"InputTime","'#InputTime#'"},//录入时间
	    {"UpdateUser","'#UpdateUser#'"},//更新人
	    {"ContractCheck","ContractCheck"},
	    {"BeforePutoutCheck","BeforePutoutCheck"},
	    {"AfterPutoutCheck","AfterPutoutCheck"},
	    {"SerialNo","SerialNo"}, //流水号
	    {"UpdateTime","UpdateTime"}//更新时间
	  };
	  

}

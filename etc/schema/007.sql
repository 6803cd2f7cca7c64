-- 007_com tables (the flow tables 007 shares with 006_com app are in 007-shared.sql).

-- Quartz 2.1 job store under the prefix PAruleReloadCacheConfig reads (etc/quartz.properties, JobStoreTX through com.velvora.quartz.AmarConnectionProvider)
create table if not exists CORE_QRTZ_JOB_DETAILS (SCHED_NAME varchar(120) not null, JOB_NAME varchar(200) not null,
  JOB_GROUP varchar(200) not null, DESCRIPTION varchar(250), JOB_CLASS_NAME varchar(250) not null,
  IS_DURABLE boolean not null, IS_NONCONCURRENT boolean not null, IS_UPDATE_DATA boolean not null,
  REQUESTS_RECOVERY boolean not null, JOB_DATA blob, primary key (SCHED_NAME, JOB_NAME, JOB_GROUP));
create table if not exists CORE_QRTZ_TRIGGERS (SCHED_NAME varchar(120) not null, TRIGGER_NAME varchar(200) not null,
  TRIGGER_GROUP varchar(200) not null, JOB_NAME varchar(200) not null, JOB_GROUP varchar(200) not null,
  DESCRIPTION varchar(250), NEXT_FIRE_TIME bigint, PREV_FIRE_TIME bigint, PRIORITY integer,
  TRIGGER_STATE varchar(16) not null, TRIGGER_TYPE varchar(8) not null, START_TIME bigint not null, END_TIME bigint,
  CALENDAR_NAME varchar(200), MISFIRE_INSTR smallint, JOB_DATA blob,
  primary key (SCHED_NAME, TRIGGER_NAME, TRIGGER_GROUP));
create table if not exists CORE_QRTZ_SIMPLE_TRIGGERS (SCHED_NAME varchar(120) not null, TRIGGER_NAME varchar(200) not null,
  TRIGGER_GROUP varchar(200) not null, REPEAT_COUNT bigint not null, REPEAT_INTERVAL bigint not null,
  TIMES_TRIGGERED bigint not null, primary key (SCHED_NAME, TRIGGER_NAME, TRIGGER_GROUP));
create table if not exists CORE_QRTZ_CRON_TRIGGERS (SCHED_NAME varchar(120) not null, TRIGGER_NAME varchar(200) not null,
  TRIGGER_GROUP varchar(200) not null, CRON_EXPRESSION varchar(120) not null, TIME_ZONE_ID varchar(80),
  primary key (SCHED_NAME, TRIGGER_NAME, TRIGGER_GROUP));
create table if not exists CORE_QRTZ_SIMPROP_TRIGGERS (SCHED_NAME varchar(120) not null, TRIGGER_NAME varchar(200) not null,
  TRIGGER_GROUP varchar(200) not null, STR_PROP_1 varchar(512), STR_PROP_2 varchar(512), STR_PROP_3 varchar(512),
  INT_PROP_1 int, INT_PROP_2 int, LONG_PROP_1 bigint, LONG_PROP_2 bigint, DEC_PROP_1 numeric(13,4),
  DEC_PROP_2 numeric(13,4), BOOL_PROP_1 boolean, BOOL_PROP_2 boolean,
  primary key (SCHED_NAME, TRIGGER_NAME, TRIGGER_GROUP));
create table if not exists CORE_QRTZ_BLOB_TRIGGERS (SCHED_NAME varchar(120) not null, TRIGGER_NAME varchar(200) not null,
  TRIGGER_GROUP varchar(200) not null, BLOB_DATA blob, primary key (SCHED_NAME, TRIGGER_NAME, TRIGGER_GROUP));
create table if not exists CORE_QRTZ_CALENDARS (SCHED_NAME varchar(120) not null, CALENDAR_NAME varchar(200) not null,
  CALENDAR blob not null, primary key (SCHED_NAME, CALENDAR_NAME));
create table if not exists CORE_QRTZ_PAUSED_TRIGGER_GRPS (SCHED_NAME varchar(120) not null,
  TRIGGER_GROUP varchar(200) not null, primary key (SCHED_NAME, TRIGGER_GROUP));
create table if not exists CORE_QRTZ_FIRED_TRIGGERS (SCHED_NAME varchar(120) not null, ENTRY_ID varchar(95) not null,
  TRIGGER_NAME varchar(200) not null, TRIGGER_GROUP varchar(200) not null, INSTANCE_NAME varchar(200) not null,
  FIRED_TIME bigint not null, PRIORITY integer not null, STATE varchar(16) not null, JOB_NAME varchar(200),
  JOB_GROUP varchar(200), IS_NONCONCURRENT boolean, REQUESTS_RECOVERY boolean,
  primary key (SCHED_NAME, ENTRY_ID));
create table if not exists CORE_QRTZ_SCHEDULER_STATE (SCHED_NAME varchar(120) not null, INSTANCE_NAME varchar(200) not null,
  LAST_CHECKIN_TIME bigint not null, CHECKIN_INTERVAL bigint not null, primary key (SCHED_NAME, INSTANCE_NAME));
create table if not exists CORE_QRTZ_LOCKS (SCHED_NAME varchar(120) not null, LOCK_NAME varchar(40) not null,
  primary key (SCHED_NAME, LOCK_NAME));

-- platform logon record (awe.security.UserMarkInfo stand-in)
create table if not exists USER_MARKINFO (UserID varchar(32) primary key, PassWordUpdateDate varchar(20), VisitTimes int,
  LogonErrorTimes int, CurSignInTime varchar(20), LastSignInTime varchar(20), PasswordState varchar(10), PasswordMessage varchar(400));

-- telemarketing SOAP service (proj.itaiping.webservice): applications, their flow, remarks, the interface log
-- BUSINESS_APPLY is also made by other parts (the first one wins): the columns 007 names are added if missing
create table if not exists APPLY_REMARK (SerialNo varchar(40) primary key, TaskNo varchar(40), ObjectType varchar(32),
  ObjectNo varchar(40), FlowNo varchar(32), PhaseNo varchar(10), PhaseName varchar(80), Reason varchar(10),
  Content varchar(2000), Source varchar(10), IsInUse varchar(2), InputUserID varchar(32), InputDate varchar(20));

-- housekeeping jobs (com.velvora.quartz)
create table if not exists PUTUP_RECORD (SerialNo varchar(40) primary key, RelativeSerialNo varchar(40), EffStatus varchar(2) default '1',
  OpenDate varchar(10), OpenTime varchar(2), OpenMinute varchar(2), UpdateDate varchar(20), UpdateUserID varchar(32),
  PutupDate varchar(32), PutUpReasON varchar(4000), PutupUser varchar(400), Remark varchar(4000));
create table if not exists EMAIL_SEND_INFO (SerialNo varchar(40) primary key, Receiver varchar(400), CC varchar(400),
  Theme varchar(400), Content varchar(4000), Status varchar(2) default '0', DealTime varchar(20),
  INPUTORGID varchar(64), INPUTTIME varchar(32), INPUTUSERID varchar(64), OBJECTNO varchar(64), SENDREASON varchar(4000));

-- role names (NameManager.getRoleName, used by the logon audit)
create table if not exists ROLE_INFO (RoleID varchar(32) primary key, RoleName varchar(200)
, VIEWREPORTPOWER varchar(400)
, MUTEXROLE varchar(400)
);

-- accounting engine configuration read by SystemConfig's loaders (accounting-sysconfig.properties)
-- DATAOBJECT_LIBRARY is also made by other parts (the first one wins): the columns 007 names are added if missing
create table if not exists ACCT_TRANS_ENTRY (TransID varchar(20), SortID varchar(20), Direction varchar(10),
  AccountCodeNo varchar(40), SystemID varchar(20), ObjectType varchar(40), AccountCodeNoSpec varchar(400), Remark varchar(400),
  SumScript varchar(1000), TransFlag varchar(10), BooleanScript varchar(1000), CurrencyScript varchar(400),
  OrgIDScript varchar(400), AdversaryScript varchar(400), CoreAccountCodeScript varchar(400), CoreFlag varchar(10),
  Status varchar(2), primary key (TransID, SortID));
create table if not exists CORE_BUSINESS_TYPE (TypeNo varchar(32) primary key, TypeName varchar(200), OrgID varchar(32),
  ApplyDetailNo varchar(64), ApproveDetailNo varchar(64), BalanceSheetFlag varchar(40), BusinessKind varchar(40), CklstList varchar(400), ContractDetailNo varchar(64), DecisionScript varchar(400), DecisionScript2 varchar(400), DecisionScript3 varchar(400), DecisionScript4 varchar(400), DecisionScript5 varchar(400), DownTypeNo varchar(64), FlowNo varchar(64), InFoSet varchar(400), InputUser varchar(400), Isinuse varchar(40), IsInView varchar(400), IsStandarde varchar(400), MitIsView varchar(400), OffApplyDetailNo varchar(64), PutDetailNo varchar(64), Remark varchar(4000), SortNo varchar(64), SubType varchar(40),
  WHITEFLAG varchar(40),
  INPUTORG varchar(400), INPUTTIME varchar(400), UPDATETIME varchar(400), UPDATEUSER varchar(400));
create table if not exists ACCT_BUSINESS_DEFINE (TypeNo varchar(32) primary key,
  LoanRate decimal(24,6),
  BaseRateType varchar(40), DBMAXLIMIT decimal(24,6), DBMINLIMIT decimal(24,6), FineRate decimal(24,6), LoanTermFlag varchar(40), MAXLPERIOD varchar(400), MINLPERIOD varchar(400), RateAdjustType varchar(40), RateCode varchar(64), RateFloat varchar(400), RateFloatType varchar(40), RateMode varchar(40), RepaymentMethod varchar(400), ReturnPeriod varchar(400));
create table if not exists ACCT_BUSINESS_FEE_LIBRARY (SerialNo varchar(40) primary key, TypeNo varchar(32), FeeCode varchar(32),
  BeginDate varchar(32), City varchar(400), CooperateSide varchar(400), EndDate varchar(32), FeeCalType varchar(40), FeeSubBusinessType varchar(40), FeeSum decimal(24,6), FeeTerm varchar(400), FeeTypeOwner varchar(400),
  LoanRate decimal(24,6),
  FeeRate decimal(24,6), FeeFreqncy varchar(40), FeeAmount decimal(24,6), SegStartTerm decimal(24,6), SegEndTerm decimal(24,6), OrgCompanyFlag varchar(40), IsInUse varchar(40), FeePayDateFlag varchar(40), FeeTransactionCode varchar(64), FeeOverdueRate decimal(24,6), CooperateFee decimal(24,6), LoanCost decimal(24,6), DelayDays decimal(24,6), GraceDays decimal(24,6), FeeNo varchar(64), FeeName varchar(400), FeeCalTypeCode varchar(64));
create table if not exists ACCT_RATE_INFO (SerialNo varchar(40) primary key, RateType varchar(20), MinTerm int, MaxTerm int,
  TermUnit varchar(10), RateValue decimal(12,6), BaseRateCode varchar(20), EffectDate varchar(10), Status varchar(2),
  IsefFect varchar(400), RateNo varchar(64));
create table if not exists ACCT_SUBJECT_INFO (SubjectNo varchar(40) primary key, BalanceDirection varchar(10),
  SubjectLevel varchar(10), Status varchar(2));
create table if not exists ACCT_WORK_REGISTER (CurDate varchar(10), WorkFlag varchar(2), AreaType varchar(10));
create table if not exists ACCT_TERM_LIBRARY (TermID varchar(40) primary key, TermName varchar(200), TermType varchar(20),
  SetFlag varchar(10), TermLevel varchar(10), PPermission varchar(10), APermission varchar(10), OrgList varchar(2000),
  ProductList varchar(2000), Status varchar(2),
  SimplifyFlag varchar(40));
create table if not exists ACCT_TERM_PARA (TermID varchar(40), ParaID varchar(40), Status varchar(2), primary key (TermID, ParaID));
create table if not exists ACCT_TERM_SET_SEG (TermID varchar(40), SegID varchar(20), SegTermID varchar(40), primary key (TermID, SegID));
-- accounting transactions (object type Transaction of the engine)
create table if not exists ACCT_TRANSACTION (SerialNo varchar(40) primary key, TransCode varchar(20), TransName varchar(200),
  TransStatus varchar(2), TransDate varchar(10), OccurDate varchar(10), OccurTime varchar(20), DocumentType varchar(40),
  DocumentSerialNo varchar(40), RelativeSerialNo varchar(40), RelativeObjectType varchar(40),
  CORERETURNSERIALNO varchar(64));

-- blacklist screening (lending.bizlets.BlackListCheck through ApplyRiskCheck.checkBlackList)

-- telemarketing client (TelmarketSubmitFlow): the channel task id of an application, its opinions and their reasons
create table if not exists REASON_PARAM (ReasonCode1 varchar(20), ReasonCode2 varchar(20), CorrespReason varchar(400),
  CorrespReasonCode varchar(64), FlowNo varchar(64), MainReasonCode varchar(64), PhaseNo varchar(64), ReasonType varchar(40), SubReasonCode varchar(64),
  IsInuse varchar(40), MainReason varchar(4000), SubReason varchar(4000));

-- Rule sets (biz.rs.RuleSetLoader reads them, Analyser runs them and logs each run in RS_LOG/RS_LOGPATH)
create table if not exists RS_TYPE (TypeID varchar(40) primary key, ScriptEnv varchar(80), InputVar varchar(400), OutPutRule varchar(200));
create table if not exists RS_CATALOG (RSID varchar(40) primary key, RSName varchar(200), RSType varchar(40), TimeLimit varchar(20));
create table if not exists RS_NODE (NodeID varchar(40), RSID varchar(40), NodeName varchar(200), NodeDescribe varchar(400),
  NodeType varchar(20), DecisionRule varchar(4000), OutComeRule varchar(4000), BindingAttr varchar(200), IterateRule varchar(4000), primary key (RSID, NodeID));
create table if not exists RS_LOG (SerialNo varchar(40) primary key, RSID varchar(40), InputPara varchar(400), RSType varchar(40),
  EndTime varchar(20), BeginTime varchar(20), OutCome varchar(20), UpdateUser varchar(40), UpdateTime varchar(20));
create table if not exists RS_LOGPATH (StepSerialNo varchar(10), SerialNo varchar(40), NodeID varchar(80), NodeName varchar(200),
  NodeValue varchar(4000), NodeOutCome varchar(200), NodeMessage varchar(400), TimeConsumed varchar(20), LogType varchar(40),
  LogID varchar(40), UpdateUser varchar(40), UpdateTime varchar(20), primary key (SerialNo, StepSerialNo));
-- 007_com: the tables and columns the rest of its SQL names.
create table if not exists ACCOUNT_DETAIL (AGE varchar(400), BORNDATE varchar(32), CERTID varchar(64), CERTTYPE varchar(40), City varchar(400), EMPLOYEETYPE varchar(40), INCOME decimal(24,6), MOBILPHONE varchar(64), POSITION varchar(400), PROV varchar(400), REALNAME varchar(400), SEXUAL varchar(400), UserID varchar(64));
create table if not exists ACCOUNT_FREEZE (OBJECTNO varchar(64), OBJECTTYPE varchar(40), OPERATEDATE varchar(32), OPERATEORGID varchar(64), OPERATETYPE varchar(40), OPERATEUSERID varchar(64), REASON varchar(4000), SerialNO varchar(64));
create table if not exists ACCT_AFTERPAY_INFO (ApproveUserID varchar(64), DataChannal varchar(400), DMGROUPUSERID varchar(64), INPUTDATE varchar(32), INPUTUSERID varchar(64), PayAmt decimal(24,6), PayAmtFee decimal(24,6), RELATIVESERIALNO varchar(64), RepaymentType varchar(40), SerialNo varchar(64), Status varchar(40));
create table if not exists ACCT_BACK_BILL (Actualpayamt decimal(24,6), Payfeeamt5 decimal(24,6), Payfeeamt6 decimal(24,6), SerialNo varchar(64));
create table if not exists ACCT_BATCHTASK_STATUS (EndTime varchar(32), INPUTDATE varchar(32), Status varchar(40), TaskName varchar(400));
create table if not exists ACCT_DMBACKINFO (PAYINFOSTATUS varchar(40), Serialno varchar(64));
create table if not exists ACCT_FEE_LOAN_INFO (BeginDate varchar(32), CITY varchar(400), CoopeRateFee decimal(24,6), COOPERATESIDE varchar(400), DelayDays varchar(400), EndDate varchar(32), FeeAmount decimal(24,6), FeeCalType varchar(40), FEECALTYPECODE varchar(64), FeeCode varchar(64), FeeFreqncy varchar(400), FEENAME varchar(400), FEENO varchar(64), FeeOverDueRate decimal(24,6), FeePayDateFlag varchar(40), FeeRate decimal(24,6), FEESUBBUSINESSTYPE varchar(40), FEESUM decimal(24,6), FEETERM varchar(400), FeeTransactionCode varchar(64), FeeTypeOwner varchar(400), GraceDays varchar(400), IsInuse varchar(40), LoanCost varchar(400), LoanRate decimal(24,6), LoanSerialNo varchar(64), ObjectType varchar(40), OrgCompanyFlag varchar(40), SegEndTerm varchar(400), SegStartTerm varchar(400), SerialNo varchar(64), TypeNo varchar(64));
create table if not exists ACCT_INVEST_FEE_LIBRARY (FeeCalType varchar(40), SerialNo varchar(64));
create table if not exists ACCT_LOAN_CHANGE (ChangeStatus varchar(40), Checkorgid varchar(64), CheckUserID varchar(64), ObjectNo varchar(64), SerialNo varchar(64), Updatedate varchar(32), Updateorgid varchar(64), Updateuserid varchar(64));
create table if not exists ACCT_NETBANK_PAYMENT_DETAIL (RelativeSerialNo varchar(64), Serialno varchar(64), STATUS varchar(40));
create table if not exists ACCT_OVERDUE_LOAN_DM (BUSINESSTYPE varchar(40), INPUTDATE varchar(32), INPUTTIME varchar(32), LOANSERIALNO varchar(64), ORGID varchar(64), SERIALNO varchar(64), USERID varchar(64),
  DealFlag varchar(40), ISDEAL varchar(400));
create table if not exists ACCT_PAYMENT_SCHEDULE (ActualFineAmt decimal(24,6), ActualPayCorpusAmt decimal(24,6), ActualPayFeeAmt1 decimal(24,6), ActualPayInteAmt decimal(24,6), ObjectNo varchar(64), PayCorpusAmt decimal(24,6), PayDate varchar(32), PayFeeAmt1 decimal(24,6), PayFineAmt decimal(24,6), PayInteAmt decimal(24,6), Seqid varchar(64), Status varchar(40));
create table if not exists ACCT_RECOVERY_LOSS (ActualCredere decimal(24,6), ActualOverdueFine decimal(24,6), ActualPayFeeAmt1 decimal(24,6), ConfirmDate varchar(32), ConfirmDate1 varchar(400), CONFIRMFLAG varchar(40), ConfirmUser varchar(400), ConfirmUser1 varchar(400), PayCredere varchar(400), PayFeeAmt1 decimal(24,6), PayOverdueFine decimal(24,6), SerialNo varchar(64));
create table if not exists APPLYASSIST_INFO (ObjectNo varchar(64), ObjectType varchar(40));
create table if not exists APPLY_RISKPARA (ObjectNo varchar(64), ObjectType varchar(40));
create table if not exists BASICPARAM_INFO (ParamID varchar(64), ParamValue decimal(24,6), UpdateTime varchar(32), UpdateUserID varchar(64));
create table if not exists BUSINESS_APPLY_EMERGENCY (CustomerId varchar(64), SerialNo varchar(64));
create table if not exists BUSINESS_BACK (BackID varchar(64), BackReason varchar(4000), CertID varchar(64), Created_By varchar(400), CustomerID varchar(64), CustomerName varchar(400), MobileTelephone varchar(64), OrgID varchar(64), Remark varchar(4000), ScanReason varchar(4000), SerialNo varchar(64), STATE varchar(40), Updated_By varchar(400), Updated_Date timestamp,
  CREATED_DATE varchar(32));
create table if not exists BUSINESS_CONTRACT_RELATIVE (CONTRACTNO varchar(64), CONTRACTTYPE varchar(40), CUSTOMERID varchar(64), INPUTTIME varchar(32), INPUTUSER varchar(400), OBJECTNO varchar(64), OBJECTTYPE varchar(40), STATUS varchar(40));
create table if not exists BUSINESS_ID_RELATION (Apply_No varchar(64), Contract_No varchar(64));
create table if not exists CARD_CHECK (Belongid varchar(64), Checkcode varchar(64), Stringlength varchar(400));
create table if not exists CCF_PBC_ACC_FUND (AREA varchar(400), COM_PERCENT decimal(24,6), FIRST_MONTH varchar(400), GET_TIME varchar(32), ORGAN_NAME varchar(400), OWN_PERCENT decimal(24,6), PAY varchar(400), RECORD_ID varchar(64), REFID varchar(64), REGISTER_DATE varchar(32), STATE_CD varchar(400), TO_MONTH varchar(400));
create table if not exists CCF_PBC_ADMINAWARD (BEGIN_DATE varchar(32), CONTENT varchar(4000), END_DATE varchar(32), ORGAN_NAME varchar(400), RECORD_ID varchar(64), REFID varchar(64), SEQ_NO varchar(64));
create table if not exists CCF_PBC_ANNOUNCE (appear_Position_cd varchar(400), Content varchar(4000), Get_Time varchar(32), RECORD_ID varchar(64), REFID varchar(64), REF_ID varchar(64), SEQ_NO varchar(64));
create table if not exists CCF_PBC_BANK_ILLUMINATE (Content varchar(4000), Get_Time varchar(32), RECORD_ID varchar(64), REFID varchar(64), REF_ID varchar(64), SEQ_NO varchar(64));
create table if not exists CCF_PBC_COMPETENCE (AREA varchar(400), AWARD_DATE varchar(32), COMPETENCY_NAME varchar(400), END_DATE varchar(32), GRADE_CD varchar(400), ORGAN_NAME varchar(400), RECORD_ID varchar(64), REFID varchar(64), REVOKE_DATE varchar(32), SEQ_NO varchar(64));
create table if not exists CCF_PBC_CREDITSUMMARYCUE (AMOUNT decimal(24,6), ANNOUNCE_COUNT decimal(24,6), BALANCE decimal(24,6), COUNT decimal(24,6), DISSENT_COUNT decimal(24,6), FIRSTSTANDARDLOANCARDOPENMONTH varchar(400), FIRST_LOANCARD_OPEN_MONTH varchar(400), FIRST_LOAN_OPEN_MONTH varchar(400), HOUSE_LOAN_COUNT decimal(24,6), LOANCARD_COUNT decimal(24,6), MONTH varchar(400), OTHER_LOAN_COUNT decimal(24,6), RECORD_ID varchar(64), REFID varchar(64), SCORE decimal(24,6), STANDARD_LOANCARD_COUNT decimal(24,6));
create table if not exists CCF_PBC_DISSENTINFO (appear_Position_cd varchar(400), Content varchar(4000), Get_Time varchar(32), RECORD_ID varchar(64), REFID varchar(64), REF_ID varchar(64), SEQ_NO varchar(64));
create table if not exists CCF_PBC_ENDOW_INS_DELIVER (AREA varchar(400), GET_TIME varchar(32), MONEY decimal(24,6), ORGAN_NAME varchar(400), PAUSE_REASON_CD varchar(400), RECORD_ID varchar(64), REFID varchar(64), RETIRED_DATE varchar(32), RETIRE_TYPE_CD varchar(400), seqNo varchar(64), WORK_DATE varchar(32));
create table if not exists CCF_PBC_ENDOW_INS_DEPOSIT (AREA varchar(400), GET_TIME varchar(32), MONEY decimal(24,6), MONTH_DURATION varchar(400), ORGAN_NAME varchar(400), OWN_BASIC_MONEY decimal(24,6), PAUSE_REASON_CD varchar(400), RECORD_ID varchar(64), REFID varchar(64), REGISTER_DATE varchar(32), STATE_CD varchar(400), WORK_DATE varchar(32));
create table if not exists CCF_PBC_OVERDUE_SUM (COUNT decimal(24,6), HIGHEST_OVERDUE_AMOUNT_PERMON varchar(400), MAX_DURATION varchar(400), MONTHS varchar(400), OVERDUE_TYPE_CD varchar(400), RECORD_ID varchar(64), REFID varchar(64), SEQ_NO varchar(64));
create table if not exists CCF_PBC_PROFESSIONAL (DUTY_CD varchar(400), EMPLOYER varchar(400), EMPLOYER_ADDRESS varchar(4000), GET_TIME varchar(32), INDUSTRY_CD varchar(400), OCCUPATION_CD varchar(400), RECORD_ID varchar(64), REFID varchar(64), SEQ_NO varchar(64), START_YEAR varchar(400), TITLE_CD varchar(400));
create table if not exists CCF_PBC_QUERY_RECORD_SUM (QUERY_REASON_CD varchar(400), QUERY_SUM decimal(24,6), RECORD_ID varchar(64), REFID varchar(64), SEQ_NO varchar(64), SUM_DETAIL_BY_QUERY_REASON_CD varchar(400));
create table if not exists CCF_PBC_RESIDENCE (ADDRESS varchar(4000), GET_TIME varchar(32), RECORD_ID varchar(64), REFID varchar(64), RESIDENCE_TYPE_CD varchar(400), SEQ_NO varchar(64));
create table if not exists CCF_PBC_SALVATION (AREA varchar(400), GET_TIME varchar(32), MONEY decimal(24,6), ORGAN_NAME varchar(400), PASS_DATE varchar(32), PERSONNEL_TYPE_CD varchar(400), RECORD_ID varchar(64), REFID varchar(64), REGISTER_DATE varchar(32), SEQ_NO varchar(64));
create table if not exists CCF_PBC_TEL_PAYMENT (ARREAR_MONEY decimal(24,6), ARREAR_MONTHS varchar(400), GET_TIME varchar(32), ORGAN_NAME varchar(400), RECORD_ID varchar(64), REFID varchar(64), REGISTER_DATE varchar(32), SEQ_NO varchar(64), STATE_CD varchar(400), STATUS24 varchar(400), TYPE varchar(40));
create table if not exists CCF_PBC_VEHICLE (BRAND varchar(400), CAR_TYPE_CD varchar(400), engineCode varchar(64), GET_TIME varchar(32), licenseCode varchar(64), PLEDGE_FLAG_CD varchar(400), RECORD_ID varchar(64), REFID varchar(64), SEQ_NO varchar(64), STATE_CD varchar(400), USE_CHARACTER_20 varchar(400));
create table if not exists CHECK_RESULT (CheckTime varchar(32), CheckUser varchar(400), QueryDate varchar(32), SerialNO varchar(64), Status varchar(40));
create table if not exists CODE_LIBRARY_CITY_RELATION (CITYNO varchar(64), CODENO varchar(64), ITEMNO varchar(64));
create table if not exists CONTRACT_INFO (ContractId varchar(64), LoanNo varchar(64));
create table if not exists CONTRACT_MODEL (ContractDetail varchar(400), ContractDetailLength varchar(400), ContractType varchar(40), InputOrg varchar(400), IsInUse varchar(40), ModelName varchar(400), ModelNo varchar(64), PrintTimes decimal(24,6), ProductType varchar(40), UpdateTime varchar(32), UpdateUser varchar(400));
create table if not exists CORE_BLACK_INFO (IS_VALIDATE varchar(32), USER_UM varchar(400));
create table if not exists CREDIT_COURTINFO (CardID varchar(64), CarryCourt varchar(400), CarryDate varchar(32), CarryMoney decimal(24,6), CaseFlag varchar(40), CaseNo varchar(64), CatchTimes decimal(24,6), CustomerName varchar(400), ObjectNo varchar(64), SerialNo varchar(64));
create table if not exists CREDIT_MATERIALINFO (AvgTotalincome decimal(24,6), AvgTotalincome1 decimal(24,6), ObjectNo varchar(64), ObjectType varchar(40), TotalIncome decimal(24,6), TotalIncome2 decimal(24,6), TotalIncome3 decimal(24,6), TotalIncome4 decimal(24,6), TotalIncome5 decimal(24,6), TotalIncome6 decimal(24,6),
  EmployeeType varchar(40), ExceptionFlag varchar(40), Flag1 varchar(400));
create table if not exists CREDIT_MATERIALLIST (AvgIncome decimal(24,6), RelaMonth varchar(400), RelaThrMonth varchar(400), RelaTwoMonth varchar(400), SerialNo varchar(64));
create table if not exists CREDIT_PROFESSIONAL_REPORT (CARDAVGAMOUNT decimal(24,6), CARDCOUNT decimal(24,6), CARDCREDITSUM decimal(24,6), CARDLIMITAMOUNT decimal(24,6), CARDMAXLIMIT decimal(24,6), CARDMONTHLIMIT decimal(24,6), CARTOVERDUE varchar(400), COUNTASSETTREATE varchar(400), COUNTASSURERPRONOUN varchar(400), COUNTBADDEBT varchar(400), DGZCOUNT decimal(24,6), FIRSTLOANCARDMONTH varchar(400), FORCEANDCIVILJUDGECOUNT decimal(24,6), GUARANTYTOTAL_SQYE varchar(400), GUARANTYTOTAL_SXED varchar(400), GUARANTYTOTAL_YFZ varchar(400), HOUSEMAXSUM decimal(24,6), LAST6MONTHCOUNT decimal(24,6), LOANCOUNT decimal(24,6), LOANMONTHLIMIT decimal(24,6), LOANOVERDUE varchar(400), M1COUNT decimal(24,6), MAS32UPCOUNT decimal(24,6), MAS33UPCOUNT decimal(24,6), MAS34UPCOUNT decimal(24,6), MAX24OVERDUE varchar(400), NOGUARANTYTOTAL_SQYE varchar(400), NOGUARANTYTOTAL_SXED varchar(400), NOGUARANTYTOTAL_YFZ varchar(400), RelativeSerialNo varchar(64), SERIALNO varchar(64), TOTAL_SQYE varchar(400), TOTAL_SXED varchar(400), TOTAL_YFZ varchar(400));
create table if not exists CUSTOMER_BUILDING (CUSTOMERID varchar(64), IS_MORTAGAGE varchar(400), Ownflag varchar(40));
create table if not exists CUSTOMER_FSRECORD (CustomerID varchar(64), ReportDate varchar(32), ReportScope varchar(400), ReportUnit varchar(400));
create table if not exists DEBT_INFO (LOANTYPE varchar(40), MONTHREPAY varchar(400), OBJECTNO varchar(64), OBJECTTYPE varchar(40));
create table if not exists DEFINEAPPLY_RETURNPLAN (ObjectNo varchar(64), ObjectType varchar(40));
create table if not exists EMAIL_TEMPLATE (TemplateContent varchar(4000), TemplateNo varchar(64), TemplateTheme varchar(400));
create table if not exists FEERATE_MAINTENANCE (BusinessType varchar(40), BusinessTypeSub varchar(400), ChannelSerialNo varchar(64), FeeRateLevel varchar(40),
  Fee2Rate decimal(24,6), FeeRate decimal(24,6));
create table if not exists FLOW_CONTINUE (Attribute1 varchar(400), ContinueName varchar(400), OperateName varchar(400), Status varchar(40));
create table if not exists GUARANTY_CANCEL_INFO (INPUTDATE varchar(32), OBJECTNO varchar(64), RETURNFLAG varchar(40), STATUS varchar(40), UPDATEDATE varchar(32), USERID varchar(64));
create table if not exists GUARANTY_CANCEL_INFO_LOG (DEALTIME varchar(32), DEALUSER varchar(400), FLAG varchar(40), INPUTDATE varchar(32), INPUTUSER varchar(400), OBJECTNO varchar(64), SERIALNO varchar(64));
create table if not exists GUARANTY_CUSTODY (OldStatus varchar(40), SerialNo varchar(64), Status varchar(40),
  CUSTODYADDR varchar(4000), GuarantyID varchar(64), ObjectNo varchar(64));
create table if not exists GUARANTY_CUSTODY_HISTORY (ApplybeginTime varchar(32), ApplyOpinion varchar(4000), ApplyUser varchar(400), ApproveBeginTime01 varchar(400), ApproveBeginTime02 varchar(400), ApproveEndTime01 varchar(400), ApproveEndTime02 varchar(400), ApproveUser01 varchar(400), ApproveUser02 varchar(400), ConfirmBeginTime varchar(32), ConfirmEndTime varchar(32), ConfirmUser varchar(400), CustodyNo varchar(64), CustodyStatus varchar(40), GuarantyID varchar(64), ObjectNo varchar(64), SerialNo varchar(64), Status varchar(40),
  ConfirmStatus varchar(40));
create table if not exists HELP_INFO (CatalogNO varchar(64), Content varchar(4000), InputTime varchar(32), InputUser varchar(400), SerialNO varchar(64), Status varchar(40), Title varchar(400), UpdateTime varchar(32), UpdateUser varchar(400));
create table if not exists HISTORY_LIST (CheckResult varchar(40), MatchId varchar(64), ObjectNo varchar(64), ObjectType varchar(40), SerialNo varchar(64),
  CustomerID varchar(64), InputDate varchar(32), InputOrgID varchar(64), InputUserID varchar(64), IsInuse varchar(40), RiskCue varchar(400), Sign varchar(400), SystemResult varchar(40));
create table if not exists ICR_OPINIONINFO (Action varchar(400), AllIncome decimal(24,6), ApproveRate decimal(24,6), ApproveSum decimal(24,6), ApproveTerm varchar(400), AUTOCOUNT decimal(24,6), BankStream varchar(400), CarValue decimal(24,6), CommandSum decimal(24,6), COMMANDSUM2 decimal(24,6), CommandTerm varchar(400), CREATED_DATE varchar(32), CREDITANDCYCLEMINPAY varchar(400), DebtRate decimal(24,6), DebtSum decimal(24,6), DrivingLicense varchar(400), Fieldvisits varchar(400), GuarantyValue decimal(24,6), IcrResult varchar(40), INCOMEDEBTRATE decimal(24,6), IncomeProve varchar(400), INPUTORGID varchar(64), INPUTTIME varchar(32), INPUTUSERID varchar(64), IsPrepinte decimal(24,6), LoanBackInterest decimal(24,6), LoanProportion decimal(24,6), MANULEVALUATE varchar(400), MyCommandSum decimal(24,6), MyCommandTerm varchar(400), NOGUARANTYLOANMONTHPAY varchar(400), NOGUARANTYOWESSUM decimal(24,6), NoOtherRightConfirm varchar(400), NoRiskCheck varchar(400), NOTARY varchar(400), ObjectNo varchar(64), ObjectType varchar(40), OTHERDEBTSUM decimal(24,6), OtherProve varchar(400), PHASENO varchar(64), PreLoanProportion decimal(24,6), PropertyValue decimal(24,6), ProProduNotes varchar(400), REASON varchar(4000), Remark varchar(4000), SerialNo varchar(64), TestCode varchar(64), UPDATED_DATE varchar(32), VIOLATIONREASON varchar(4000), WarpCode varchar(64));
create table if not exists ICR_PAPER_DATA (ACCTINUSE varchar(400), CREDITCARDAVG varchar(400), CREDITCARDMAX varchar(400), EARLYOPENMONTH varchar(400), GUARANTYTOTAL_SQYE varchar(400), GUARANTYTOTAL_SXED varchar(400), GUARANTYTOTAL_YFZ varchar(400), HOUSELOAN varchar(400), LOANCARDUSE varchar(400), NOGUARANTYTOTAL_SQYE varchar(400), NOGUARANTYTOTAL_SXED varchar(400), NOGUARANTYTOTAL_YFZ varchar(400), OVERNINETYDAY_DOWN varchar(400), OVERNINETYDAY_UP varchar(400), QUERYTIMES decimal(24,6), RelativeSerialNo varchar(64), SERIALNO varchar(64), TOTAL_SQYE varchar(400), TOTAL_SXED varchar(400), TOTAL_YFZ varchar(400));
create table if not exists ICR_PHONEINFO (SerialNo varchar(64), ObjectType varchar(40), ObjectNo varchar(64), MobileTelephone varchar(64), BeginTime varchar(32), EndTime varchar(32), Status varchar(40), Remark varchar(4000), IcrResult varchar(40), Reason varchar(4000), ApproveOpinion varchar(4000), Remark1 varchar(4000), InputUserID varchar(64), InputOrgID varchar(64), InputDate varchar(32), TirdInfo varchar(4000));
create table if not exists ICR_PHONELIST (Describe varchar(4000), InputDate varchar(32), InputOrgID varchar(64), InputUserID varchar(64), RelativeSerialNo varchar(64), SerialNo varchar(64), TelNo varchar(64));
create table if not exists ICR_TELLIST (BeginTime varchar(32), EndTime varchar(32), InputDate varchar(32), InputOrgID varchar(64), InputUserID varchar(64), ObjectType varchar(40), Phseriano varchar(64), RelativeSerialNo varchar(64), Remark varchar(4000), SCOUNT decimal(24,6), SerialNo varchar(64), SIGNRESULT varchar(40), TelNo varchar(64));
create table if not exists ICR_TOTAL_ITEM (BALANCE decimal(24,6), CREDITSUM decimal(24,6), DATATYPE varchar(40), MONTHOWES varchar(400), RELATIVESERIALNO varchar(64), SERIALNO varchar(64));
create table if not exists INF_HELP (Classify varchar(400), Content1 varchar(400), InputTime varchar(32), InputUser varchar(400), SerialNo varchar(64), Title varchar(400), UpdateTime varchar(32), UpdateUser varchar(400));
create table if not exists INF_NEWS (ClassiFy varchar(400), ClickCount decimal(24,6), Content varchar(4000), ContentLength varchar(400), Describe varchar(4000), InputTime varchar(32), InputUser varchar(400), IsShow varchar(400), IsSug varchar(400), KeyWord varchar(400), NewsType varchar(40), SerialNo varchar(64), Source varchar(400), Title varchar(400));
create table if not exists INTF_CTS_BUSINESS_TYPE (ApplyDetailNo varchar(64), ApproveDetailNo varchar(64), BalanceSheetFlag varchar(40), BusinessKind varchar(40), CklstList varchar(400), ContractDetailNo varchar(64), DecisionScript varchar(400), DecisionScript2 varchar(400), DecisionScript3 varchar(400), DecisionScript4 varchar(400), DecisionScript5 varchar(400), DownTypeNo varchar(64), FlowNo varchar(64), InFoSet varchar(400), InputOrg varchar(400), InputTime varchar(32), InputUser varchar(400), IsInUse varchar(40), IsStandarde varchar(400), OffApplyDetailNo varchar(64), PutDetailNo varchar(64), Remark varchar(4000), SortNo varchar(64), SubType varchar(40), TypeName varchar(400), TypeNo varchar(64), UpdateTime varchar(32), UpdateUser varchar(400),
  ISINVIEW varchar(400));
create table if not exists INTF_MIT_BUSINESS_TYPE (APPLYDETAILNO varchar(64), CKLSTLIST varchar(400), CREATED_BY varchar(400), CREATED_DATE varchar(32), ID_INTF_MIT_BUSINESS_TYPE varchar(40), INPUTORG varchar(400), INPUTTIME varchar(32), INPUTUSER varchar(400), ISINUSE varchar(40), ISINVIEW varchar(400), Remark varchar(4000), SORTNO varchar(64), TYPENAME varchar(400), UPDATED_BY varchar(400), UPDATED_DATE timestamp, UPDATETIME varchar(32), UPDATEUSER varchar(400),
  APPROVEDETAILNO varchar(400), BALANCESHEETFLAG varchar(400), BUSINESSKIND varchar(400), CONTRACTDETAILNO varchar(400), DECISIONSCRIPT varchar(400), DECISIONSCRIPT2 varchar(400), DECISIONSCRIPT3 varchar(400), DECISIONSCRIPT4 varchar(400), DECISIONSCRIPT5 varchar(400), DOWNTYPENO varchar(400), FLOWNO varchar(400), INFOSET varchar(400), ISSTANDARDE varchar(400), OFFAPPLYDETAILNO varchar(400), PUTDETAILNO varchar(400), SUBTYPE varchar(400));
create table if not exists JIONLOAN_INFO (ObjectNo varchar(64), ObjectType varchar(40));
create table if not exists LOAN_INFO (SerialNo varchar(64));
create table if not exists LOG_AUDITINFO (AuditType varchar(40), BeginTime varchar(32), ChangeUserID varchar(64), ChangeUserName varchar(400), Remark varchar(4000), RunSql varchar(4000), UserID varchar(64), UserName varchar(400));
create table if not exists MTG_CREDIT_PROFESSIONAL_REPORT (BorrowerID varchar(64), CARDAVGAMOUNT decimal(24,6), CARDCOUNT decimal(24,6), CARDCREDITSUM decimal(24,6), CARDLIMITAMOUNT decimal(24,6), CARDMAXLIMIT decimal(24,6), CARDMONTHLIMIT decimal(24,6), CARTOVERDUE varchar(400), COUNTASSETTREATE varchar(400), COUNTASSURERPRONOUN varchar(400), COUNTBADDEBT varchar(400), DGZCOUNT decimal(24,6), FIRSTLOANCARDMONTH varchar(400), FORCEANDCIVILJUDGECOUNT decimal(24,6), GUARANTYTOTAL_SQYE varchar(400), GUARANTYTOTAL_SXED varchar(400), GUARANTYTOTAL_YFZ varchar(400), HOUSEMAXSUM decimal(24,6), LAST6MONTHCOUNT decimal(24,6), LOANCOUNT decimal(24,6), LOANMONTHLIMIT decimal(24,6), LOANOVERDUE varchar(400), M1COUNT decimal(24,6), MAS32UPCOUNT decimal(24,6), MAS33UPCOUNT decimal(24,6), MAS34UPCOUNT decimal(24,6), MAX24OVERDUE varchar(400), NOGUARANTYTOTAL_SQYE varchar(400), NOGUARANTYTOTAL_SXED varchar(400), NOGUARANTYTOTAL_YFZ varchar(400), RelativeSerialNo varchar(64), SERIALNO varchar(64), TOTAL_SQYE varchar(400), TOTAL_SXED varchar(400), TOTAL_YFZ varchar(400));
create table if not exists MTG_ICR_PAPER_DATA (ACCTINUSE varchar(400), BorrowerID varchar(64), CREDITCARDAVG varchar(400), CREDITCARDMAX varchar(400), EARLYOPENMONTH varchar(400), GUARANTYTOTAL_SQYE varchar(400), GUARANTYTOTAL_SXED varchar(400), GUARANTYTOTAL_YFZ varchar(400), HOUSELOAN varchar(400), LOANCARDUSE varchar(400), NOGUARANTYTOTAL_SQYE varchar(400), NOGUARANTYTOTAL_SXED varchar(400), NOGUARANTYTOTAL_YFZ varchar(400), OVERNINETYDAY_DOWN varchar(400), OVERNINETYDAY_UP varchar(400), QUERYTIMES decimal(24,6), RelativeSerialNo varchar(64), SERIALNO varchar(64), TOTAL_SQYE varchar(400), TOTAL_SXED varchar(400), TOTAL_YFZ varchar(400));
create table if not exists MTG_ICR_TOTAL_ITEM (BALANCE decimal(24,6), CREDITSUM decimal(24,6), DATATYPE varchar(40), MONTHOWES varchar(400), RELATIVESERIALNO varchar(64), SERIALNO varchar(64));
create table if not exists ORG_ACCOUNT_INFO (ACCOUNTBELONG varchar(400), AccountType varchar(40), FrozenBalance decimal(24,6), OrgID varchar(64), SerialNo varchar(64), Status varchar(40), UPDATETIME varchar(32), UsableBalance decimal(24,6));
create table if not exists PAYMENT_SCHEDULE (CorpusBalance decimal(24,6), ObjectNO varchar(64), OBJECTTYPE varchar(40), PayCorpusamt decimal(24,6), PayDate varchar(32), PayFeeAmt1 decimal(24,6), PayFeeAmt2 decimal(24,6), PayInteamt decimal(24,6), SeqID varchar(64), SerialNO varchar(64));
create table if not exists PENDINGITEM_PARAM (FlowNo varchar(64), IsInuse varchar(40), ItemNum decimal(24,6), PhaseNo varchar(64));
create table if not exists PRODUCT_WORKAPPOINT_REL (INPUTORG varchar(400), INPUTTIME varchar(32), INPUTUSER varchar(400), OrgID varchar(64), ORGNAME varchar(400), SerialNo varchar(64), TypeNo varchar(64));
create table if not exists PROJECT_INFO (BeginDate varchar(32), BeginTime varchar(32), ContractId varchar(64), DealTime varchar(32), EndDate varchar(32), EndReason varchar(4000), EndTime varchar(32), EndUser varchar(400), Granantee varchar(400), GranantorName varchar(400), InvalidDate varchar(32), InvalidTime varchar(32), LoanAmount decimal(24,6), LoanPurpose varchar(400), LoanRate decimal(24,6), LoanTerm varchar(400), LockFlag varchar(40), Operate decimal(24,6), OperateTime varchar(32), OperateUser varchar(400), PaymentMethod varchar(400), ProjectDes varchar(400), ProjectName varchar(400), RateDate varchar(32), ReciprocalTime varchar(32), Remark varchar(4000), SerialNo varchar(64), Status varchar(40), TopRecordTime varchar(32), TradeFee decimal(24,6));
create table if not exists PUTOUT_OPTION (CheckUpDescrip varchar(400), CheckupResult varchar(40), InputDate varchar(32), InputOrgId varchar(64), InputUserId varchar(64), ObjectNo varchar(64), SerialNo varchar(64));
create table if not exists QUESTION_PIECE_RECORD (InputTime varchar(32), InputUser varchar(400), ObjectNo varchar(64), Reason varchar(4000), Remark varchar(4000), SerialNo varchar(64), Status varchar(40));
create table if not exists QUESTION_RECORD (InputDate varchar(32), InputOrgID varchar(64), InputUserID varchar(64), ObjectNo varchar(64), ObjectType varchar(40), Operatepoint varchar(400), SerialNo varchar(64), UpdateDate varchar(32), UpdateUserID varchar(64));
create table if not exists RCS_BORROWER_CORRELATIVE (ANNUALLY_FAMILY_INCOME decimal(24,6), ANNUALLY_INCOME decimal(24,6), CERTID varchar(64), CORRELATIVE_TYPE varchar(40), CREATED_BY varchar(400), Created_Date varchar(32), CreditRecord varchar(400), CustomerID varchar(64), EDUEXPERIENCE varchar(400), FAMILY_TELEPHONE varchar(64), FLAG varchar(40), FULLNAME varchar(400), ID_Borrower_Correl varchar(400), IS_WARRANTOR varchar(400), MARRIAGE varchar(400), MOILE_TELEPHONE varchar(64), OBJECTNO varchar(64), REMARK varchar(4000), SCORE1 varchar(400), SCORE2 decimal(24,6), SEX varchar(40), Updated_By varchar(400), UPDATED_DATE timestamp,
  Age varchar(400));
create table if not exists RCS_EVALUATION_INFO (Created_By varchar(400), Created_Date varchar(32), EvalNet_Value decimal(24,6), Evalnet_Value_AverAge varchar(400), EvalOrg_ID varchar(64), Evaluate_Status varchar(40), Evaluate_Type varchar(40), Eval_Date varchar(32), GuarantyID varchar(64), ID_Evaluation varchar(400), IsUse varchar(400), Is_Deleted varchar(400), Remark varchar(4000), Updated_By varchar(400), Updated_Date timestamp);
create table if not exists RECOMMENDSUM2_COMPARE (LowAction varchar(400), LowValue decimal(24,6), Multiple varchar(400), OwesRate decimal(24,6), RelativeSerialNo varchar(64), UpAction varchar(400), UpValue decimal(24,6));
create table if not exists REC_PUTOUTRES_SYN (Anshuo_Loan_Accept_Id varchar(64), GuarantyHouseno varchar(64), State varchar(40));
create table if not exists RULE_RESULT (InputDate varchar(32), Isinuse varchar(40), MatchId varchar(64), MatchrelativeID varchar(64), MatchTelType varchar(40), MyRelativeID varchar(64), MyTelType varchar(40), RefuseReason varchar(4000), RelativeserialNo varchar(64), RiskCue varchar(400), RuleID varchar(64), SerialNo varchar(64), Sign varchar(400), SystemResult varchar(40));
create table if not exists TASK_PUSH (FlowName varchar(400), FlowNo varchar(64), InputDate varchar(32), InputOrgId varchar(64), InputUserId varchar(64), PhaseName varchar(400), PhaseNo varchar(64), Remark varchar(4000), SerialNo varchar(64), Status varchar(40), UserId varchar(64), UserName varchar(400));
create table if not exists TELTRANS_RESULT (FlowNo varchar(64), FlowStatus varchar(40), InputDate varchar(32), InputOrgId varchar(64), InputTime varchar(32), InputUserId varchar(64), IsSucc varchar(400), ObjectNo varchar(64), ObjectType varchar(40), PhaseNo varchar(64), SerialNo varchar(64), TaskNo varchar(64), TelPhaseNo varchar(64), TransCode varchar(64), TransMsg varchar(4000));
create table if not exists TRANSACTION_RECORD (ACTUALAMOUNT decimal(24,6), Amount decimal(24,6), Balance decimal(24,6), Direction varchar(400), ERRORSOLVE varchar(400), ERRORSOLVETIME varchar(32), ERRORSOLVEUSER varchar(400), HANDLCHARGE varchar(400), INPUTTIME varchar(32), RELAACCOUNT decimal(24,6), RELAACCOUNTTYPE varchar(40), Remark varchar(4000), SerialNO varchar(64), STATUS varchar(40), TRANSACTIONSERIALNO varchar(64), TRANSCHANNEL varchar(400), TRANSDATE varchar(32), TRANSTIME varchar(32), TransType varchar(40), UPDATETIME varchar(32), USERID varchar(64));
create table if not exists USER_ACCOUNT (FROZENBALANCE decimal(24,6), USABLEBALANCE decimal(24,6), USERAUTHFLAG varchar(40), userId varchar(64),
  PHONETEL varchar(64), USERNAME varchar(400));
create table if not exists USER_AUTHENTICATION (DocID varchar(64), IDTYPE varchar(40), INPUTTIME varchar(32), STATUS varchar(40), UserID varchar(64));
create table if not exists USER_CONTRACT (ContractID varchar(64), ContractNO varchar(64), InputTime varchar(32), INVESTSUM decimal(24,6), RelativeType varchar(40), STATUS varchar(40), UpdateTime varchar(32), UserID varchar(64));
create table if not exists USER_NOTE (Handler varchar(400), HandleTime varchar(32), Result varchar(40), SerialNO varchar(64));
create table if not exists USER_POWER_ROLE (ACCOUNTTYPE varchar(40), APPLYSUMLEAST varchar(400), APPLYSUMMAX varchar(400), AREA varchar(400), AREANO varchar(64), CUSTOMERTYPE varchar(40), GROUPNO varchar(64), InputDate varchar(32), InputOrgID varchar(64), InputUserID varchar(64), POPEDOMLEVEL varchar(40), PRODUCTTYPE varchar(40), RoleID varchar(64), SerialNo varchar(64), State varchar(40), UserID varchar(64),
  HANGRANK decimal(24,6), UPDATEDATE varchar(400), UPDATEUSERID varchar(400), WROKADD varchar(400));
create table if not exists USER_POWER_ROLE_INFO (AccountType varchar(40), ApplySumLeast varchar(400), ApplySumMax varchar(400), Area varchar(400), CustomerType varchar(40), HanGrank decimal(24,6), PopedomLevel varchar(40), ProductType varchar(40), RoleID varchar(64), SerialNo varchar(64), State varchar(40), UserID varchar(64),
  INPUTDATE varchar(400), INPUTORGID varchar(400), INPUTUSERID varchar(400), UPDATEDATE varchar(400), UPDATEUSERID varchar(400), WROKADD varchar(400));
create table if not exists WHITE_INFO (AWARDSIGNSUM decimal(24,6), baSerialno varchar(64), BATCHID varchar(64), BusinessType varchar(40), certID varchar(64), customerName varchar(400), FEERATE decimal(24,6), INPUTDATE varchar(32), INPUTORGID varchar(64), INPUTUSERID varchar(64), ISDELETE varchar(400), ISINUSE varchar(40), REMARK varchar(4000), SerialNo varchar(64), SEX varchar(40), USEFULDATE varchar(32));
-- 007_com: the tables and columns the rest of its SQL names.
create table if not exists CHECKDATA_ATTACHMENT (IsIdentyImage varchar(400), IsMust varchar(400), IsSupply varchar(400), ObjectNo varchar(64), ObjectType varchar(40), SerialNo varchar(64));
create table if not exists GUARANTOR_MSG (GuarantorIdCard varchar(400));
create table if not exists LOAN_APPLY (ApplyStatus varchar(40), PRECONTRACTNO varchar(64), USERID varchar(64));
create table if not exists RCS_CONFRIM_STATUS_INFO (Confrim_Type varchar(40), Confrim_Value decimal(24,6), SerialNo varchar(64));
create table if not exists RECOMMENDSUM2_STATION (Creditstate varchar(40), Exceptionflag varchar(40), Housestate varchar(40), PAYMENTTYPE varchar(40), Relativeserialno varchar(64));
create table if not exists SMS_SEND_INFO (CREATED_BY varchar(400), CREATED_DATE varchar(32), ID_SMS_SEND varchar(400), MOBILE_NO varchar(64), REQUEST_ID varchar(64), SENDER_ID varchar(64), SENDER_USER varchar(400), SEND_SERIES_ID varchar(64), SERIALNO varchar(64), SMS_CONTENT varchar(4000), TEMPLATE_ID varchar(64), UPDATED_BY varchar(400), UPDATED_DATE varchar(32));
create table if not exists USER_PREAGREEMENT (CertId varchar(64));
-- The sequence InsertMessageAction draws the SMS request number from.
create sequence if not exists SEQ_SMS_SEND_ID;

-- workflow/jobs
-- credit-report tables that ClearReportJob alone names (by RefID)
create table if not exists CCF_CREDITCARDDETAILINFO (RefID varchar(64));
create table if not exists CCF_HOUSACCUMULATIONFUNDINFO (RefID varchar(64));
create table if not exists CCF_LOANASSUREDETAILINFO (RefID varchar(64));
create table if not exists CCF_LOANDETAILINFO (RefID varchar(64));
create table if not exists CCF_PARTYSELFDECLARATION (RefID varchar(64));
create table if not exists CCF_PERESULTONBALANCEACCOUNTINFO (RefID varchar(64));
-- Tables named only in SQL assembled from a table-name argument: GetLoanRate's fixed-rate list (RateType FIX; the same
-- columns as LOANRATE_LIST) and the rows DeleteCBBusiness.deleteTableData removes by ObjectType and ObjectNo.
create table if not exists FIXRATE_LIST (AdjustDate varchar(32), BusinessSubType varchar(40), BusinessType varchar(40), MonthRate decimal(24,6), Term integer);
create table if not exists INSURANCE_INFO (ObjectType varchar(40), ObjectNo varchar(64));
create table if not exists EVALUATE_INFO (ObjectType varchar(40), ObjectNo varchar(64));
create table if not exists OTHERCHANGE_INFO (ObjectType varchar(40), ObjectNo varchar(64));
create table if not exists ASSET_INFO (ObjectType varchar(40), ObjectNo varchar(64));
create table if not exists COST_INFO (ObjectType varchar(40), ObjectNo varchar(64));
create table if not exists LAWCASE_PERSONS (ObjectType varchar(40), ObjectNo varchar(64));
create table if not exists LAWCASE_BOOK (ObjectType varchar(40), ObjectNo varchar(64));
create table if not exists LAWCASE_COGNIZANCE (ObjectType varchar(40), ObjectNo varchar(64));

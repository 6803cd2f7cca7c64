-- 007_com tables (the flow tables 007 shares with 006_com app are in 007-shared.sql).

-- Quartz 2.1 job store (etc/quartz.properties, JobStoreTX through com.velvora.quartz.AmarConnectionProvider)
create table if not exists QRTZ_JOB_DETAILS (SCHED_NAME varchar(120) not null, JOB_NAME varchar(200) not null,
  JOB_GROUP varchar(200) not null, DESCRIPTION varchar(250), JOB_CLASS_NAME varchar(250) not null,
  IS_DURABLE boolean not null, IS_NONCONCURRENT boolean not null, IS_UPDATE_DATA boolean not null,
  REQUESTS_RECOVERY boolean not null, JOB_DATA blob, primary key (SCHED_NAME, JOB_NAME, JOB_GROUP));
create table if not exists QRTZ_TRIGGERS (SCHED_NAME varchar(120) not null, TRIGGER_NAME varchar(200) not null,
  TRIGGER_GROUP varchar(200) not null, JOB_NAME varchar(200) not null, JOB_GROUP varchar(200) not null,
  DESCRIPTION varchar(250), NEXT_FIRE_TIME bigint, PREV_FIRE_TIME bigint, PRIORITY integer,
  TRIGGER_STATE varchar(16) not null, TRIGGER_TYPE varchar(8) not null, START_TIME bigint not null, END_TIME bigint,
  CALENDAR_NAME varchar(200), MISFIRE_INSTR smallint, JOB_DATA blob,
  primary key (SCHED_NAME, TRIGGER_NAME, TRIGGER_GROUP));
create table if not exists QRTZ_SIMPLE_TRIGGERS (SCHED_NAME varchar(120) not null, TRIGGER_NAME varchar(200) not null,
  TRIGGER_GROUP varchar(200) not null, REPEAT_COUNT bigint not null, REPEAT_INTERVAL bigint not null,
  TIMES_TRIGGERED bigint not null, primary key (SCHED_NAME, TRIGGER_NAME, TRIGGER_GROUP));
create table if not exists QRTZ_CRON_TRIGGERS (SCHED_NAME varchar(120) not null, TRIGGER_NAME varchar(200) not null,
  TRIGGER_GROUP varchar(200) not null, CRON_EXPRESSION varchar(120) not null, TIME_ZONE_ID varchar(80),
  primary key (SCHED_NAME, TRIGGER_NAME, TRIGGER_GROUP));
create table if not exists QRTZ_SIMPROP_TRIGGERS (SCHED_NAME varchar(120) not null, TRIGGER_NAME varchar(200) not null,
  TRIGGER_GROUP varchar(200) not null, STR_PROP_1 varchar(512), STR_PROP_2 varchar(512), STR_PROP_3 varchar(512),
  INT_PROP_1 int, INT_PROP_2 int, LONG_PROP_1 bigint, LONG_PROP_2 bigint, DEC_PROP_1 numeric(13,4),
  DEC_PROP_2 numeric(13,4), BOOL_PROP_1 boolean, BOOL_PROP_2 boolean,
  primary key (SCHED_NAME, TRIGGER_NAME, TRIGGER_GROUP));
create table if not exists QRTZ_BLOB_TRIGGERS (SCHED_NAME varchar(120) not null, TRIGGER_NAME varchar(200) not null,
  TRIGGER_GROUP varchar(200) not null, BLOB_DATA blob, primary key (SCHED_NAME, TRIGGER_NAME, TRIGGER_GROUP));
create table if not exists QRTZ_CALENDARS (SCHED_NAME varchar(120) not null, CALENDAR_NAME varchar(200) not null,
  CALENDAR blob not null, primary key (SCHED_NAME, CALENDAR_NAME));
create table if not exists QRTZ_PAUSED_TRIGGER_GRPS (SCHED_NAME varchar(120) not null,
  TRIGGER_GROUP varchar(200) not null, primary key (SCHED_NAME, TRIGGER_GROUP));
create table if not exists QRTZ_FIRED_TRIGGERS (SCHED_NAME varchar(120) not null, ENTRY_ID varchar(95) not null,
  TRIGGER_NAME varchar(200) not null, TRIGGER_GROUP varchar(200) not null, INSTANCE_NAME varchar(200) not null,
  FIRED_TIME bigint not null, PRIORITY integer not null, STATE varchar(16) not null, JOB_NAME varchar(200),
  JOB_GROUP varchar(200), IS_NONCONCURRENT boolean, REQUESTS_RECOVERY boolean,
  primary key (SCHED_NAME, ENTRY_ID));
create table if not exists QRTZ_SCHEDULER_STATE (SCHED_NAME varchar(120) not null, INSTANCE_NAME varchar(200) not null,
  LAST_CHECKIN_TIME bigint not null, CHECKIN_INTERVAL bigint not null, primary key (SCHED_NAME, INSTANCE_NAME));
create table if not exists QRTZ_LOCKS (SCHED_NAME varchar(120) not null, LOCK_NAME varchar(40) not null,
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
create table if not exists PUTUP_RECORD (SerialNo varchar(40) primary key, RelativeSerialNo varchar(40), EffStatus varchar(2),
  OpenDate varchar(10), OpenTime varchar(2), OpenMinute varchar(2), UpdateDate varchar(20), UpdateUserID varchar(32));
create table if not exists EMAIL_SEND_INFO (SerialNo varchar(40) primary key, Receiver varchar(400), CC varchar(400),
  Theme varchar(400), Content varchar(4000), Status varchar(2), DealTime varchar(20));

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
create table if not exists CORE_BUSINESS_TYPE (TypeNo varchar(32) primary key, TypeName varchar(200), OrgID varchar(32));
create table if not exists ACCT_BUSINESS_DEFINE (TypeNo varchar(32) primary key);
create table if not exists ACCT_BUSINESS_FEE_LIBRARY (SerialNo varchar(40) primary key, TypeNo varchar(32), FeeCode varchar(32));
create table if not exists ACCT_RATE_INFO (SerialNo varchar(40) primary key, RateType varchar(20), MinTerm int, MaxTerm int,
  TermUnit varchar(10), RateValue decimal(12,6), BaseRateCode varchar(20), EffectDate varchar(10), Status varchar(2));
create table if not exists ACCT_SUBJECT_INFO (SubjectNo varchar(40) primary key, BalanceDirection varchar(10),
  SubjectLevel varchar(10), Status varchar(2));
create table if not exists ACCT_WORK_REGISTER (CurDate varchar(10), WorkFlag varchar(2), AreaType varchar(10));
create table if not exists ACCT_TERM_LIBRARY (TermID varchar(40) primary key, TermName varchar(200), TermType varchar(20),
  SetFlag varchar(10), TermLevel varchar(10), PPermission varchar(10), APermission varchar(10), OrgList varchar(2000),
  ProductList varchar(2000), Status varchar(2));
create table if not exists ACCT_TERM_PARA (TermID varchar(40), ParaID varchar(40), Status varchar(2), primary key (TermID, ParaID));
create table if not exists ACCT_TERM_SET_SEG (TermID varchar(40), SegID varchar(20), SegTermID varchar(40), primary key (TermID, SegID));
-- accounting transactions (object type Transaction of the engine)
create table if not exists ACCT_TRANSACTION (SerialNo varchar(40) primary key, TransCode varchar(20), TransName varchar(200),
  TransStatus varchar(2), TransDate varchar(10), OccurDate varchar(10), OccurTime varchar(20), DocumentType varchar(40),
  DocumentSerialNo varchar(40), RelativeSerialNo varchar(40), RelativeObjectType varchar(40));

-- blacklist screening (lending.bizlets.BlackListCheck through ApplyRiskCheck.checkBlackList)

-- telemarketing client (TelmarketSubmitFlow): the channel task id of an application, its opinions and their reasons
create table if not exists REASON_PARAM (ReasonCode1 varchar(20), ReasonCode2 varchar(20), CorrespReason varchar(400));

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

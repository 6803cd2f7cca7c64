-- 013-021 ECR/PIDR: segment tables the import step writes, and the staging table its task file reads.
create table if not exists ECR_CUST_BS (CustomerID varchar(40) primary key, Name varchar(200), IDType varchar(10), IDNum varchar(40),
  SessionID varchar(20), InfSurcCode varchar(40), OccurDate varchar(10), RptDateCode varchar(10), RecordFlag varchar(1), EffStatus varchar(1));
create table if not exists ECR_IMPORT_CUST_BS (CustomerID varchar(40), Name varchar(200), IDType varchar(10), IDNum varchar(40));
-- ECR report step (016): report codes, the fundamental-information segment, sessions, logs, records that failed.
create table if not exists ECR_REPORT_CODE (ReportCode varchar(10) primary key, ReportType varchar(20), IsInUse varchar(1));
create table if not exists ECR_CUST_FCSINF (CustomerID varchar(40) primary key, RegAdd varchar(200), SessionID varchar(20),
  OccurDate varchar(10), RecordFlag varchar(1), EffStatus varchar(1));
create table if not exists ECR_SESSION (SESSIONID varchar(30) primary key, APPLICATIONCODE int, MESSAGEFILECLASS varchar(10),
  CREATETIME varchar(20), FINANCECODE varchar(20), REPORTFILENAME varchar(100), REPORTSTATUS int, OCCURDATE varchar(10),
  FILEPATH varchar(200), STATUS int, EndTime varchar(20));
create table if not exists ECR_REPORTLOGS (RLOGNO varchar(30) primary key, VCHANNEL varchar(10), APPLICATIONCODE int,
  SESSIONID varchar(30), StartTime varchar(20), EndTime varchar(20), REPORTTOTAL int);
create table if not exists ECR_ERROR_TABLE (sessionid varchar(30), infrectype varchar(10), occurdate varchar(10), Serialno varchar(200), extend1 varchar(20));
-- ECR history step (014): history copy of the segment tables, rows kept back from the move.
create table if not exists HECR_CUST_BS as select * from ECR_CUST_BS where 1=0;
create table if not exists ECR_TRANSFERFILTER (BUSIIDSERIALNO varchar(200));
-- ECR validation step (013): the rules (a configuration table read by the task's producer) and the errors found.
create table if not exists ECR_VALIDATE_RULE (RuleNo varchar(10) primary key, InfrecType varchar(10), rulesql varchar(4000), IsInUse varchar(1));
create table if not exists ECR_VALIDATEERRORS (ERRNO varchar(40) primary key, BUSIIDSERIALNO varchar(200), APPLICATIONCODE varchar(10),
  ERRCODE varchar(20), ERRMSG varchar(400), ERRTABLE varchar(40), ERRTABLENAME varchar(100), ERRFIELD varchar(40),
  ERRFIELDNAME varchar(100), ERRFIELDVALUE varchar(200), RULENO varchar(10), BSBUSIIDSERIALNO varchar(200), INFRECTYPE varchar(10),
  VALIDATELEVEL varchar(10), OCCURDATE varchar(10), CHECKEDVALUE varchar(20));
-- Runs of the report units, written by the ECR and PIDR PoolListener.
create table if not exists task_run_status (serialno varchar(40) primary key, statusType varchar(10), inputdate varchar(20),
  taskname varchar(80), taskdescribe varchar(200), unitname varchar(80), unitdescribe varchar(200), begintime varchar(30),
  endtime varchar(30), status varchar(1));
create table if not exists task_run_history (serialno varchar(40), statusType varchar(10), inputdate varchar(20),
  taskname varchar(80), taskdescribe varchar(200), unitname varchar(80), unitdescribe varchar(200), begintime varchar(30),
  endtime varchar(30), status varchar(1));

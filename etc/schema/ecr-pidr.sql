-- 013-021 ECR/PIDR: segment tables the import step writes, and the staging table its task file reads.
create table if not exists ECR_CUST_BS (CustomerID varchar(40) primary key, Name varchar(200), IDType varchar(10), IDNum varchar(40),
  SessionID varchar(20), InfSurcCode varchar(40), OccurDate varchar(10), RptDateCode varchar(10), RecordFlag varchar(1), EffStatus varchar(1),
  RptDate varchar(10));
create table if not exists ECR_IMPORT_CUST_BS (CustomerID varchar(40), Name varchar(200), IDType varchar(10), IDNum varchar(40));
create table if not exists ECR_IMPORT_CUST_FCSINF (CustomerID varchar(40), RegAdd varchar(200));
-- ECR report step (016): report codes, the fundamental-information segment, sessions, logs, records that failed.
create table if not exists ECR_REPORT_CODE (ReportCode varchar(10) primary key, ReportType varchar(20), IsInUse varchar(1));
create table if not exists ECR_CUST_FCSINF (CustomerID varchar(40) primary key, RegAdd varchar(200), SessionID varchar(20),
  OccurDate varchar(10), RecordFlag varchar(1), EffStatus varchar(1));
create table if not exists ECR_SESSION (SESSIONID varchar(30) primary key, APPLICATIONCODE int, MESSAGEFILECLASS varchar(10),
  CREATETIME varchar(20), FINANCECODE varchar(20), REPORTFILENAME varchar(100), REPORTSTATUS int, OCCURDATE varchar(10),
  FILEPATH varchar(200), STATUS int, EndTime varchar(20));
create table if not exists ECR_REPORTLOGS (RLOGNO varchar(30) primary key, VCHANNEL varchar(10), APPLICATIONCODE int,
  SESSIONID varchar(30), StartTime varchar(20), EndTime varchar(20), REPORTTOTAL int, OCCURDATE varchar(10));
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
create table if not exists task_run_status (serialno varchar(40) primary key, statusType varchar(10), inputdate varchar(40),
  taskname varchar(80), taskdescribe varchar(200), unitname varchar(80), unitdescribe varchar(200), begintime varchar(40),
  endtime varchar(40), status varchar(1));
create table if not exists task_run_history (serialno varchar(40), statusType varchar(10), inputdate varchar(40),
  taskname varchar(80), taskdescribe varchar(200), unitname varchar(80), unitdescribe varchar(200), begintime varchar(40),
  endtime varchar(40), status varchar(1));
-- ECR feedback step (016): errors the central bank reports back, and one log row per feedback file.
create table if not exists ECR_FEEDBACK (FNO varchar(20) primary key, BSBusiIDSerialNo varchar(200), BusiIDSerialNo varchar(200),
  SESSIONID varchar(30), APPLICATIONCODE varchar(2), MESSAGETYPE varchar(10), ERRPOSTION varchar(40), ERRCODE varchar(20),
  FINANCECODE varchar(20), OCCURDATE varchar(10), MODIFYFLAG varchar(2), ERRMSG varchar(400), FILENAME varchar(100), ERRLEVEL varchar(2));
create table if not exists ECR_FEEDBACKLOGS (FLOGNO varchar(20) primary key, VCHANNEL varchar(10), SESSIONID varchar(30),
  APPLICATIONCODE varchar(2), FEEDBACKTOTAL int, StartTime varchar(20), EndTime varchar(20));
-- PIDR rating information: base segment and its history copy (020 moves reported rows), rows kept back from the move.
create table if not exists PIDR_RATE_BS (CustomerID varchar(40) primary key, EntName varchar(200), EntCertType varchar(10),
  EntCertNum varchar(40), MngmtOrgCode varchar(20), FinStaYear varchar(4), RptDate varchar(10), RptDateCode varchar(10),
  OccurDate varchar(10), SessionID varchar(20), RecordFlag varchar(1), EffStatus varchar(1), rowNo int, SheetType varchar(10),
  SheetTypeDivide varchar(10));
create table if not exists HPIDR_RATE_BS as select t.*, cast(null as varchar(1)) as Extend2 from PIDR_RATE_BS t where 1=0;
create table if not exists PIDR_TRANSFERFILTER (BusiIDSerialNo varchar(200));
create table if not exists PIDR_ERROR_TABLE (sessionid varchar(30), infrectype varchar(10), occurdate varchar(10), Serialno varchar(200), extend1 varchar(20));
-- PIDR report step (019): report codes, the serial-number source per report code (configuration), sessions and logs.
create table if not exists PIDR_REPORT_CODE (ReportCode varchar(10) primary key, ReportType varchar(20), IsInUse varchar(1));
create table if not exists Report_SerialNo (reportCode varchar(10) primary key, tableName varchar(40), columnName varchar(40));
merge into Report_SerialNo key (reportCode) values ('310', 'PIDR_SESSION', 'SESSIONID');
merge into Report_SerialNo key (reportCode) values ('410', 'PIDR_SESSION', 'SESSIONID');
merge into PIDR_REPORT_CODE key (ReportCode) values ('310', 'EntRatingInf', '1');
merge into PIDR_REPORT_CODE key (ReportCode) values ('410', 'EntCreAssInf', '1');
create table if not exists PIDR_SESSION (SESSIONID varchar(30) primary key, MESSAGEFILECLASS varchar(10), CREATETIME varchar(20),
  MNGMTORGCODE varchar(20), REPORTFILENAME varchar(100), STATUS int, OCCURDATE varchar(10), FILEPATH varchar(200), EndTime varchar(20),
  feedbackError int, APPLICATIONCODE int, FINANCECODE varchar(20), REPORTSTATUS int,
  FeedbackFileName varchar(400));
create table if not exists PIDR_REPORTLOGS (RLOGNO varchar(30) primary key, VCHANNEL varchar(10), SESSIONID varchar(30),
  StartTime varchar(20), EndTime varchar(20), OccurDate varchar(10), REPORTTOTAL int, APPLICATIONCODE int);
-- PIDR rating (018): the per-industry model (configuration), the enterprises and indicator rows rated, and their staging tables.
create table if not exists PIDR_ECOINDUSCATE_LIBRARY (ECOINDUSCATE varchar(20) primary key, WEIGHTEDVALUE01 varchar(20), EXCELLENTVALUE01 varchar(20), LOWERVALUE01 varchar(20), WEIGHTEDVALUE02 varchar(20), EXCELLENTVALUE02 varchar(20), LOWERVALUE02 varchar(20), WEIGHTEDVALUE03 varchar(20), EXCELLENTVALUE03 varchar(20), LOWERVALUE03 varchar(20), WEIGHTEDVALUE04 varchar(20), EXCELLENTVALUE04 varchar(20), LOWERVALUE04 varchar(20), WEIGHTEDVALUE05 varchar(20), EXCELLENTVALUE05 varchar(20), LOWERVALUE05 varchar(20), WEIGHTEDVALUE06 varchar(20), EXCELLENTVALUE06 varchar(20), LOWERVALUE06 varchar(20), WEIGHTEDVALUE07 varchar(20), EXCELLENTVALUE07 varchar(20), LOWERVALUE07 varchar(20), WEIGHTEDVALUE08 varchar(20), EXCELLENTVALUE08 varchar(20), LOWERVALUE08 varchar(20), WEIGHTEDVALUE09 varchar(20), EXCELLENTVALUE09 varchar(20), LOWERVALUE09 varchar(20), WEIGHTEDVALUE10 varchar(20), EXCELLENTVALUE10 varchar(20), LOWERVALUE10 varchar(20), WEIGHTEDVALUE11 varchar(20), EXCELLENTVALUE11 varchar(20), LOWERVALUE11 varchar(20), WEIGHTEDVALUE12 varchar(20), EXCELLENTVALUE12 varchar(20), LOWERVALUE12 varchar(20), WEIGHTEDVALUE13 varchar(20), EXCELLENTVALUE13 varchar(20), LOWERVALUE13 varchar(20), WEIGHTEDVALUE14 varchar(20), EXCELLENTVALUE14 varchar(20), LOWERVALUE14 varchar(20), WEIGHTEDVALUE15 varchar(20), EXCELLENTVALUE15 varchar(20), LOWERVALUE15 varchar(20), WEIGHTEDVALUE16 varchar(20), EXCELLENTVALUE16 varchar(20), LOWERVALUE16 varchar(20), WEIGHTEDVALUE17 varchar(20), EXCELLENTVALUE17 varchar(20), LOWERVALUE17 varchar(20));
create table if not exists PIDR_EVALUATE_RECORD (CustomerID varchar(40) primary key, EntName varchar(200), EvaluateScore decimal(18,6),
  EvaluateResult varchar(10), ReportStatus varchar(1));
create table if not exists PIDR_IMPORT_EVALUATE_RECORD (CustomerID varchar(40), EntName varchar(200));
create table if not exists PIDR_EVALUATE_DATA (CustomerID varchar(40), ITEMNO varchar(10), ECOINDUSCATE varchar(20), NetProfit varchar(30), IncomeTaxExpense varchar(30), OperatingProfits varchar(30), CostOfSales varchar(30), RevenueOfSales varchar(30), FinancialExpense varchar(30), NetCashFlowsFromOA varchar(30), TotalCashInflowsFromOA varchar(30), UnclearedGuarBEndOfTheTerm varchar(30), InterestPayable varchar(30), DividendsReceivable varchar(30), FixedAssets2 varchar(30), Inventories2 varchar(30), AccountsReceivable2 varchar(30), NotesReceivable2 varchar(30), TotalAssets2 varchar(30), FinancialAssetsHeldForTrading1 varchar(30), OtherReceivables1 varchar(30), FixedAssets1 varchar(30), Inventories1 varchar(30), NotesReceivable1 varchar(30), AccountsReceivable1 varchar(30), TotalEquity1 varchar(30), TotalCurrentLiabilities1 varchar(30), TotalCurrentAssets1 varchar(30), ShortTermBorrowings1 varchar(30), TotalLiabilities1 varchar(30), CurrencyFunds1 varchar(30), TotalAssets1 varchar(30), LongTermBorrowings1 varchar(30), 
  ITEMVALUE varchar(30), ITEMVALUE2 varchar(30), EVALUATESCORE decimal(18,6), EVALUATESCORE2 varchar(30), primary key (CustomerID, ITEMNO));
create table if not exists PIDR_IMPORT_EVALUATE_DATA as select * from PIDR_EVALUATE_DATA where 1=0;
-- PIDR import step (017): staging table of the rating base segment (the 310 template's columns; MngmtOrgCode is a
-- feedback key).
create table if not exists PIDR_IMPORT_RATE_BS (CustomerID varchar(40), EntName varchar(200), EntCertType varchar(10), EntCertNum varchar(40)
, MngmtOrgCode varchar(20)
, FinStaYear varchar(4)
, RptDateCode varchar(10)
, RptDate varchar(10)
);
-- ECR customer segments whose changes re-flag the base segment (015 SyncOrgCustRecordflag).
create table if not exists ECR_CUST_IDINF (CustomerID varchar(40), RecordFlag varchar(1), OccurDate varchar(10), EffStatus varchar(1), SessionID varchar(20));
create table if not exists ECR_CUST_MNMMBINF (CustomerID varchar(40), RecordFlag varchar(1), OccurDate varchar(10), EffStatus varchar(1), SessionID varchar(20));
create table if not exists ECR_CUST_MNSHAINF (CustomerID varchar(40), RecordFlag varchar(1), OccurDate varchar(10), EffStatus varchar(1), SessionID varchar(20));
create table if not exists ECR_CUST_MNHODINF (CustomerID varchar(40), RecordFlag varchar(1), OccurDate varchar(10), EffStatus varchar(1), SessionID varchar(20));
create table if not exists ECR_CUST_ACTUCOTRLINF (CustomerID varchar(40), RecordFlag varchar(1), OccurDate varchar(10), EffStatus varchar(1), SessionID varchar(20));
create table if not exists ECR_CUST_SPVSGATHRTYINF (CustomerID varchar(40), RecordFlag varchar(1), OccurDate varchar(10), EffStatus varchar(1), SessionID varchar(20));
create table if not exists ECR_CUST_COTAINF (CustomerID varchar(40), RecordFlag varchar(1), OccurDate varchar(10), EffStatus varchar(1), SessionID varchar(20));
-- PIDR feedback step (019): errors the central bank reports back, and one log row per feedback file.
create table if not exists PIDR_FEEDBACK (FNO varchar(20) primary key, BUSIIDSERIALNO varchar(200), BSBUSIIDSERIALNO varchar(200),
  SESSIONID varchar(30), MESSAGETYPE varchar(10), ERRPOSTION varchar(40), ERRCODE varchar(20), MNGMTORGCODE varchar(20),
  OCCURDATE varchar(10), MODIFYFLAG varchar(2), ERRMSG varchar(400), FILENAME varchar(100), ERRLEVEL varchar(2), DIGEST varchar(400));
create table if not exists PIDR_FEEDBACKLOGS (FLOGNO varchar(20) primary key, VCHANNEL varchar(10), SESSIONID varchar(30),
  FEEDBACKTOTAL int, StartTime varchar(20), EndTime varchar(20));
-- PIDR validation step (021): the rules (a configuration table read by the task's producer) and the errors found.
create table if not exists PIDR_VALIDATE_RULE (RuleNo varchar(10) primary key, InfrecType varchar(10), rulesql varchar(4000), IsInUse varchar(1));
create table if not exists PIDR_VALIDATEERRORS (ERRNO varchar(40) primary key, BUSIIDSERIALNO varchar(200), ERRCODE varchar(20),
  ERRMSG varchar(400), ERRTABLE varchar(40), ERRTABLENAME varchar(100), ERRFIELD varchar(40), ERRFIELDNAME varchar(100),
  ERRFIELDVALUE varchar(200), RULENO varchar(10), BSBUSIIDSERIALNO varchar(200), INFRECTYPE varchar(10), VALIDATELEVEL varchar(10),
  OCCURDATE varchar(10), CHECKEDVALUE varchar(20));
-- The platform key generator's counters (stand-in DBKeyUtil.getSerialNo(table, column), used by 019 for session numbers).
create table if not exists OBJECT_MAXSN (TableName varchar(40), ColumnName varchar(40), MaxSerialNo varchar(40)
, VEHICLETYPENO varchar(400)
, STYLENO varchar(400)
, primary key (TableName, ColumnName));
-- PIDR rating segments besides the base one (017 ReverseUpdateRateBs/UpdateRateAll flag them and from them, 019
-- IneffectiveRecordHandler clears the ineffective ones), and the per-segment amount records (017/019).
create table if not exists PIDR_RATE_FSINF (CustomerID varchar(40), RecordFlag varchar(1), OccurDate varchar(10), SessionID varchar(20), EffStatus varchar(1));
create table if not exists PIDR_RATE_LEGREPINF (CustomerID varchar(40), RecordFlag varchar(1), OccurDate varchar(10), SessionID varchar(20), EffStatus varchar(1));
create table if not exists PIDR_RATE_REGCAP (CustomerID varchar(40), RecordFlag varchar(1), OccurDate varchar(10), SessionID varchar(20), EffStatus varchar(1));
create table if not exists PIDR_RATE_MNSHAHODINF (CustomerID varchar(40), RecordFlag varchar(1), OccurDate varchar(10), SessionID varchar(20), EffStatus varchar(1));
create table if not exists PIDR_RATE_INVABROINF (CustomerID varchar(40), RecordFlag varchar(1), OccurDate varchar(10), SessionID varchar(20), EffStatus varchar(1));
create table if not exists PIDR_RATE_NEGINF (CustomerID varchar(40), RecordFlag varchar(1), OccurDate varchar(10), SessionID varchar(20), EffStatus varchar(1));
create table if not exists PIDR_RATE_BALANCESSHEET (CustomerID varchar(40), RecordFlag varchar(1), OccurDate varchar(10), SessionID varchar(20), EffStatus varchar(1),
  FinStaYear varchar(4), SheetType varchar(10), SheetTypeDivide varchar(10), TotalAssets varchar(30));
create table if not exists PIDR_RATE_CASHFLOW (CustomerID varchar(40), RecordFlag varchar(1), OccurDate varchar(10), SessionID varchar(20), EffStatus varchar(1),
  FinStaYear varchar(4), SheetType varchar(10), SheetTypeDivide varchar(10));
create table if not exists PIDR_RATE_INCOME (CustomerID varchar(40), RecordFlag varchar(1), OccurDate varchar(10), SessionID varchar(20), EffStatus varchar(1),
  FinStaYear varchar(4), SheetType varchar(10), SheetTypeDivide varchar(10));
create table if not exists PIDR_AMOUNT_RECORD (BSCode varchar(40), SgmtName varchar(40), Amount int, RecordFlag varchar(1));
-- PIDR credit-asset information (017): base and basic-information segments by due code, and the staging table of the latter.
create table if not exists PIDR_CREASS_BS (DueCode varchar(40) primary key, RecordFlag varchar(1), OccurDate varchar(10), RptDate varchar(10), SessionID varchar(20),
  CustomerID varchar(40)
  , rowNo int);
create table if not exists PIDR_CREASS_FSINF (DueCode varchar(40) primary key, Balance varchar(30), RecordFlag varchar(1), OccurDate varchar(10), SessionID varchar(20),
  CustomerID varchar(40));
create table if not exists PIDR_IMPORT_CREASS_FSINF (DueCode varchar(40), Balance varchar(30));
create table if not exists PIDR_IMPORT_CREASS_BS (DueCode varchar(40), CustomerID varchar(40), RptDate varchar(10));
-- ECR import warning (015): account repayment segments, and the accounts found overdue (the task file's handler table).
create table if not exists ECR_ACCT_ACTLBLTY (AcctCode varchar(60), TotOverd decimal(18,2), OverdPrinc decimal(18,2), OverdDy varchar(4),
  RecordFlag varchar(1), OccurDate varchar(10), SessionID varchar(20), OpenDate varchar(10), LatRpyDate varchar(10), LatRpyAmt varchar(30),
  LatRpyPrinc varchar(30), RpmtType varchar(4), LatAgrrRpyDate varchar(10), LatAgrrRpyAmt varchar(30));
create table if not exists ECR_IMPORT_WARNING (AcctCode varchar(60), TotOverd decimal(18,2), OverdPrinc decimal(18,2), OverdDy varchar(4));
-- ECR credit agreements (015): base segment, limit segment (imported from its staging table), certificate relations.
create table if not exists ECR_CREDIT_BS (ContractCode varchar(60) primary key, RecordFlag varchar(1), OccurDate varchar(10), RptDateCode varchar(10),
  RptDate varchar(10), SessionID varchar(20), ConExpDate varchar(10), ConStatus varchar(2));
create table if not exists ECR_CREDIT_LIM (ContractCode varchar(60) primary key, CreditLim varchar(30), ConExpDate varchar(10), ConStatus varchar(2),
  RecordFlag varchar(1), RptDateCode varchar(10), OccurDate varchar(10), SessionID varchar(20));
create table if not exists ECR_CREDIT_CERTREL (ContractCode varchar(60), RecordFlag varchar(1), OccurDate varchar(10), SessionID varchar(20));
create table if not exists ECR_IMPORT_CREDIT_LIM (ContractCode varchar(60), CreditLim varchar(30), ConExpDate varchar(10), ConStatus varchar(2));
create table if not exists ECR_IMPORT_CREDIT_BS (ContractCode varchar(60), ConExpDate varchar(10), ConStatus varchar(2));
-- ECR collateral contracts (015): base segment, basic information (imported from its staging table) and the other segments.
create table if not exists ECR_MOTGA_BS (CcCode varchar(60) primary key, RecordFlag varchar(1), OccurDate varchar(10), RptDateCode varchar(10),
  RptDate varchar(10), SessionID varchar(20), CcExpDate varchar(10), CcStatus varchar(2));
create table if not exists ECR_MOTGA_BSINF (CcCode varchar(60) primary key, CcAmt varchar(30), CcExpDate varchar(10), CcStatus varchar(2),
  RecordFlag varchar(1), RptDateCode varchar(10), OccurDate varchar(10), SessionID varchar(20));
create table if not exists ECR_MOTGA_COMRECINF (CcCode varchar(60), RecordFlag varchar(1), OccurDate varchar(10), EffStatus varchar(1), SessionID varchar(20));
create table if not exists ECR_MOTGA_PROPTINF (CcCode varchar(60), RecordFlag varchar(1), OccurDate varchar(10), EffStatus varchar(1), SessionID varchar(20));
create table if not exists ECR_MOTGA_CLTALINF (CcCode varchar(60), RecordFlag varchar(1), OccurDate varchar(10), EffStatus varchar(1), SessionID varchar(20));
create table if not exists ECR_IMPORT_MOTGA_BSINF (CcCode varchar(60), CcAmt varchar(30), CcExpDate varchar(10), CcStatus varchar(2));
create table if not exists ECR_IMPORT_MOTGA_BS (CcCode varchar(60), CcExpDate varchar(10), CcStatus varchar(2));
-- ECR financial statements (015): the report base segment and the statements by type (2002/2007 standards, institutions).
create table if not exists ECR_FINANCE_REPORT_BS (CustomerID varchar(40), SheetYear varchar(4), SheetType varchar(10), SheetTypeDivide varchar(10),
  RecordFlag varchar(1), OccurDate varchar(10), RptDateCode varchar(10), RptDate varchar(10), SessionID varchar(20));
create table if not exists ECR_FINANCEBS_2002 (CustomerID varchar(40), SheetYear varchar(4), SheetType varchar(10), SheetTypeDivide varchar(10),
  TotalAssets varchar(30), RecordFlag varchar(1), OccurDate varchar(10), RptDateCode varchar(10), SessionID varchar(20), primary key (CustomerID, SheetYear, SheetType, SheetTypeDivide));
create table if not exists ECR_FINANCEPS_2002 (CustomerID varchar(40), SheetYear varchar(4), SheetType varchar(10), SheetTypeDivide varchar(10),
  TotalAssets varchar(30), RecordFlag varchar(1), OccurDate varchar(10), RptDateCode varchar(10), SessionID varchar(20), primary key (CustomerID, SheetYear, SheetType, SheetTypeDivide));
create table if not exists ECR_FINANCECF_2002 (CustomerID varchar(40), SheetYear varchar(4), SheetType varchar(10), SheetTypeDivide varchar(10),
  TotalAssets varchar(30), RecordFlag varchar(1), OccurDate varchar(10), RptDateCode varchar(10), SessionID varchar(20), primary key (CustomerID, SheetYear, SheetType, SheetTypeDivide));
create table if not exists ECR_FINANCEBS_2007 (CustomerID varchar(40), SheetYear varchar(4), SheetType varchar(10), SheetTypeDivide varchar(10),
  TotalAssets varchar(30), RecordFlag varchar(1), OccurDate varchar(10), RptDateCode varchar(10), SessionID varchar(20), primary key (CustomerID, SheetYear, SheetType, SheetTypeDivide));
create table if not exists ECR_FINANCEPS_2007 (CustomerID varchar(40), SheetYear varchar(4), SheetType varchar(10), SheetTypeDivide varchar(10),
  TotalAssets varchar(30), RecordFlag varchar(1), OccurDate varchar(10), RptDateCode varchar(10), SessionID varchar(20), primary key (CustomerID, SheetYear, SheetType, SheetTypeDivide));
create table if not exists ECR_FINANCECF_2007 (CustomerID varchar(40), SheetYear varchar(4), SheetType varchar(10), SheetTypeDivide varchar(10),
  TotalAssets varchar(30), RecordFlag varchar(1), OccurDate varchar(10), RptDateCode varchar(10), SessionID varchar(20), primary key (CustomerID, SheetYear, SheetType, SheetTypeDivide));
create table if not exists ECR_FINANCEBS_IN (CustomerID varchar(40), SheetYear varchar(4), SheetType varchar(10), SheetTypeDivide varchar(10),
  TotalAssets varchar(30), RecordFlag varchar(1), OccurDate varchar(10), RptDateCode varchar(10), SessionID varchar(20), primary key (CustomerID, SheetYear, SheetType, SheetTypeDivide));
create table if not exists ECR_FINANCECF_IN (CustomerID varchar(40), SheetYear varchar(4), SheetType varchar(10), SheetTypeDivide varchar(10),
  TotalAssets varchar(30), RecordFlag varchar(1), OccurDate varchar(10), RptDateCode varchar(10), SessionID varchar(20), primary key (CustomerID, SheetYear, SheetType, SheetTypeDivide));
create table if not exists ECR_IMPORT_FINANCEBS_2007 (CustomerID varchar(40), SheetYear varchar(4), SheetType varchar(10), SheetTypeDivide varchar(10), TotalAssets varchar(30));
create table if not exists ECR_IMPORT_FINANCE_REPORT_BS (CustomerID varchar(40), SheetYear varchar(4), SheetType varchar(10), SheetTypeDivide varchar(10), InfRecType varchar(3));
-- ECR accounts (015 SyncOrgAcctRecordflag): base segment, account information and the segments that re-flag it.
create table if not exists ECR_ACCT_BS (AcctCode varchar(60) primary key, RecordFlag varchar(1), OccurDate varchar(10), RptDate varchar(10),
  RptDateCode varchar(10), SessionID varchar(20));
create table if not exists ECR_ACCOUNTINFO (AcctCode varchar(60) primary key, AcctType varchar(4), AcctStatus varchar(2), Flag varchar(2),
  RptDateCode varchar(10), RecordFlag varchar(1));
create table if not exists ECR_ACCT_BSINF (AcctCode varchar(60), RecordFlag varchar(1), OccurDate varchar(10), SessionID varchar(20));
create table if not exists ECR_ACCT_SPECTRSTDSPN (AcctCode varchar(60), RecordFlag varchar(1), OccurDate varchar(10), SessionID varchar(20));
create table if not exists ECR_ACCT_RLTREPYMT (AcctCode varchar(60), RecordFlag varchar(1), OccurDate varchar(10), EffStatus varchar(1), SessionID varchar(20));
create table if not exists ECR_ACCT_MOTGACTRCT (AcctCode varchar(60), RecordFlag varchar(1), OccurDate varchar(10), EffStatus varchar(1), SessionID varchar(20));
-- ECR guarantee accounts (015): base segment, basic information (imported from its staging table) and the other segments.
create table if not exists ECR_GUAR_BS (AcctCode varchar(60) primary key, RecordFlag varchar(1), OccurDate varchar(10), RptDate varchar(10),
  RptDateCode varchar(10), SessionID varchar(20));
create table if not exists ECR_GUAR_BSINF (AcctCode varchar(60) primary key, GuarAmt varchar(30), RecordFlag varchar(1), OccurDate varchar(10), SessionID varchar(20));
create table if not exists ECR_GUAR_RLTREPYMT (AcctCode varchar(60), RecordFlag varchar(1), OccurDate varchar(10), EffStatus varchar(1), SessionID varchar(20));
create table if not exists ECR_GUAR_MOTGACTRCT (AcctCode varchar(60), RecordFlag varchar(1), OccurDate varchar(10), EffStatus varchar(1), SessionID varchar(20));
create table if not exists ECR_GUAR_RLTREPYMTINF (AcctCode varchar(60), RecordFlag varchar(1), OccurDate varchar(10), SessionID varchar(20));
create table if not exists ECR_IMPORT_GUAR_BSINF (AcctCode varchar(60), GuarAmt varchar(30));
create table if not exists ECR_IMPORT_GUAR_BS (AcctCode varchar(60));
-- ECR account repayment import (015 ECRAcctActlbltyUpdateHandler): staging table, repayment plans, actual repayments.
create table if not exists ECR_IMPORT_ACCT_ACTLBLTY (AcctCode varchar(60), OpenDate varchar(10), TotOverd decimal(18,2), OverdPrinc decimal(18,2), OverdDy varchar(4));
create table if not exists ECR_IMPORT_ACCT_BS (AcctCode varchar(60));
create table if not exists ECR_PAYPLAN (AcctCode varchar(60), PayDate varchar(10), PayCorp decimal(18,2), PayInte decimal(18,2), PayCorpFine decimal(18,2),
  PayInteFine decimal(18,2));
create table if not exists ECR_LCBACKLIST (AcctCode varchar(60), RpmtDate varchar(10), RpmtCorp decimal(18,2), RpmtInst decimal(18,2),
  RpmtCorpFine decimal(18,2), RpmtInstFine decimal(18,2), RpmtType varchar(4));
-- ECR report codes in use (016 ReportProducer; ReportType is the folder of the code's files): one per information record of etc/ecr/message.xml.
merge into ECR_REPORT_CODE key (ReportCode) values ('110', 'EnBasInf', '1');
merge into ECR_REPORT_CODE key (ReportCode) values ('210', 'EnCreditInf', '1');
merge into ECR_REPORT_CODE key (ReportCode) values ('410', 'EnMotgaInf', '1');
merge into ECR_REPORT_CODE key (ReportCode) values ('510', 'EnGuarInf', '1');
merge into ECR_REPORT_CODE key (ReportCode) values ('610', 'EnFinanceBs2002Inf', '1');
merge into ECR_REPORT_CODE key (ReportCode) values ('620', 'EnFinancePs2002Inf', '1');
merge into ECR_REPORT_CODE key (ReportCode) values ('630', 'EnFinanceCf2002Inf', '1');
merge into ECR_REPORT_CODE key (ReportCode) values ('640', 'EnFinanceBs2007Inf', '1');
merge into ECR_REPORT_CODE key (ReportCode) values ('650', 'EnFinancePs2007Inf', '1');
merge into ECR_REPORT_CODE key (ReportCode) values ('660', 'EnFinanceCf2007Inf', '1');
merge into ECR_REPORT_CODE key (ReportCode) values ('670', 'EnFinanceBsInInf', '1');
merge into ECR_REPORT_CODE key (ReportCode) values ('680', 'EnFinanceCfInInf', '1');
merge into ECR_REPORT_CODE key (ReportCode) values ('710', 'EnAcctInf', '1');
-- ECR financial statements are 6xx records (016 SQLBuilder chooses their rows by InfRecType too): the report base segment holds
-- one row per statement record, each statement table its own code.
alter table ECR_FINANCE_REPORT_BS add column if not exists InfRecType varchar(3);
alter table ECR_FINANCEBS_2002 add column if not exists InfRecType varchar(3) default '610';
alter table ECR_FINANCEPS_2002 add column if not exists InfRecType varchar(3) default '620';
alter table ECR_FINANCECF_2002 add column if not exists InfRecType varchar(3) default '630';
alter table ECR_FINANCEBS_2007 add column if not exists InfRecType varchar(3) default '640';
alter table ECR_FINANCEPS_2007 add column if not exists InfRecType varchar(3) default '650';
alter table ECR_FINANCECF_2007 add column if not exists InfRecType varchar(3) default '660';
alter table ECR_FINANCEBS_IN add column if not exists InfRecType varchar(3) default '670';
alter table ECR_FINANCECF_IN add column if not exists InfRecType varchar(3) default '680';
-- ECR history step (014): history copies of the other tables of etc/ecr/transfer-tab.xml.
create table if not exists HECR_CUST_FCSINF as select * from ECR_CUST_FCSINF where 1=0;
create table if not exists HECR_CUST_IDINF as select * from ECR_CUST_IDINF where 1=0;
create table if not exists HECR_CUST_MNMMBINF as select * from ECR_CUST_MNMMBINF where 1=0;
create table if not exists HECR_CUST_MNSHAINF as select * from ECR_CUST_MNSHAINF where 1=0;
create table if not exists HECR_CUST_MNHODINF as select * from ECR_CUST_MNHODINF where 1=0;
create table if not exists HECR_CUST_ACTUCOTRLINF as select * from ECR_CUST_ACTUCOTRLINF where 1=0;
create table if not exists HECR_CUST_SPVSGATHRTYINF as select * from ECR_CUST_SPVSGATHRTYINF where 1=0;
create table if not exists HECR_CUST_COTAINF as select * from ECR_CUST_COTAINF where 1=0;
create table if not exists HECR_CREDIT_BS as select * from ECR_CREDIT_BS where 1=0;
create table if not exists HECR_CREDIT_LIM as select * from ECR_CREDIT_LIM where 1=0;
create table if not exists HECR_CREDIT_CERTREL as select * from ECR_CREDIT_CERTREL where 1=0;
create table if not exists HECR_MOTGA_BS as select * from ECR_MOTGA_BS where 1=0;
create table if not exists HECR_MOTGA_BSINF as select * from ECR_MOTGA_BSINF where 1=0;
create table if not exists HECR_MOTGA_COMRECINF as select * from ECR_MOTGA_COMRECINF where 1=0;
create table if not exists HECR_MOTGA_PROPTINF as select * from ECR_MOTGA_PROPTINF where 1=0;
create table if not exists HECR_MOTGA_CLTALINF as select * from ECR_MOTGA_CLTALINF where 1=0;
create table if not exists HECR_GUAR_BS as select * from ECR_GUAR_BS where 1=0;
create table if not exists HECR_GUAR_BSINF as select * from ECR_GUAR_BSINF where 1=0;
create table if not exists HECR_GUAR_RLTREPYMT as select * from ECR_GUAR_RLTREPYMT where 1=0;
create table if not exists HECR_GUAR_MOTGACTRCT as select * from ECR_GUAR_MOTGACTRCT where 1=0;
create table if not exists HECR_GUAR_RLTREPYMTINF as select * from ECR_GUAR_RLTREPYMTINF where 1=0;
create table if not exists HECR_ACCT_BS as select * from ECR_ACCT_BS where 1=0;
create table if not exists HECR_ACCT_BSINF as select * from ECR_ACCT_BSINF where 1=0;
create table if not exists HECR_ACCT_SPECTRSTDSPN as select * from ECR_ACCT_SPECTRSTDSPN where 1=0;
create table if not exists HECR_ACCT_RLTREPYMT as select * from ECR_ACCT_RLTREPYMT where 1=0;
create table if not exists HECR_ACCT_MOTGACTRCT as select * from ECR_ACCT_MOTGACTRCT where 1=0;
create table if not exists HECR_ACCT_ACTLBLTY as select * from ECR_ACCT_ACTLBLTY where 1=0;
create table if not exists HECR_FINANCE_REPORT_BS as select * from ECR_FINANCE_REPORT_BS where 1=0;
create table if not exists HECR_FINANCEBS_2002 as select * from ECR_FINANCEBS_2002 where 1=0;
create table if not exists HECR_FINANCEPS_2002 as select * from ECR_FINANCEPS_2002 where 1=0;
create table if not exists HECR_FINANCECF_2002 as select * from ECR_FINANCECF_2002 where 1=0;
create table if not exists HECR_FINANCEBS_2007 as select * from ECR_FINANCEBS_2007 where 1=0;
create table if not exists HECR_FINANCEPS_2007 as select * from ECR_FINANCEPS_2007 where 1=0;
create table if not exists HECR_FINANCECF_2007 as select * from ECR_FINANCECF_2007 where 1=0;
create table if not exists HECR_FINANCEBS_IN as select * from ECR_FINANCEBS_IN where 1=0;
create table if not exists HECR_FINANCECF_IN as select * from ECR_FINANCECF_IN where 1=0;
-- 013-021: the tables the rest of their SQL names.
create table if not exists ECR_CODE_LIBRARY (codeNo varchar(64), colName varchar(400), PBCODE varchar(64));
create table if not exists NOGUARANTY_LOANMONTHPAY (TypeCd varchar(32), GuaranteeType varchar(32), IsInUse varchar(40));
create table if not exists PIDR_CODE_LIBRARY (colName varchar(400), PBCODE varchar(64));
create table if not exists UCR_CODE_LIBRARY (codeNo varchar(64), colName varchar(400), PBCODE varchar(64));
-- 019_report: the history copies (H + table, with the Extend2 mark AlldeleteInfo sets) and the whole-delete and
-- id-change lists the feedback units read (records of InfRecType moved to session 88888888888888, RecordFlag R).
create table if not exists HPIDR_RATE_FSINF as select t.*, cast(null as varchar(1)) as Extend2 from PIDR_RATE_FSINF t where 1=0;
create table if not exists HPIDR_RATE_LEGREPINF as select t.*, cast(null as varchar(1)) as Extend2 from PIDR_RATE_LEGREPINF t where 1=0;
create table if not exists HPIDR_RATE_REGCAP as select t.*, cast(null as varchar(1)) as Extend2 from PIDR_RATE_REGCAP t where 1=0;
create table if not exists HPIDR_RATE_MNSHAHODINF as select t.*, cast(null as varchar(1)) as Extend2 from PIDR_RATE_MNSHAHODINF t where 1=0;
create table if not exists HPIDR_RATE_INVABROINF as select t.*, cast(null as varchar(1)) as Extend2 from PIDR_RATE_INVABROINF t where 1=0;
create table if not exists HPIDR_RATE_NEGINF as select t.*, cast(null as varchar(1)) as Extend2 from PIDR_RATE_NEGINF t where 1=0;
create table if not exists HPIDR_RATE_BALANCESSHEET as select t.*, cast(null as varchar(1)) as Extend2 from PIDR_RATE_BALANCESSHEET t where 1=0;
create table if not exists HPIDR_RATE_INCOME as select t.*, cast(null as varchar(1)) as Extend2 from PIDR_RATE_INCOME t where 1=0;
create table if not exists HPIDR_RATE_CASHFLOW as select t.*, cast(null as varchar(1)) as Extend2 from PIDR_RATE_CASHFLOW t where 1=0;
create table if not exists HPIDR_CREASS_BS as select t.*, cast(null as varchar(1)) as Extend2 from PIDR_CREASS_BS t where 1=0;
create table if not exists HPIDR_CREASS_FSINF as select t.*, cast(null as varchar(1)) as Extend2 from PIDR_CREASS_FSINF t where 1=0;
create table if not exists HPIDR_RATE_ALLDEL (CustomerID varchar(40), InfRecType varchar(40), SessionID varchar(32), RecordFlag varchar(1));
create table if not exists HPIDR_CREASS_ALLDEL (CustomerID varchar(40), InfRecType varchar(40), SessionID varchar(32), RecordFlag varchar(1));
create table if not exists HPIDR_RATE_IDCHANGE (OdbnesCode varchar(40), NwbnesCode varchar(40), InfRecType varchar(40), SessionID varchar(32), RecordFlag varchar(1));
create table if not exists HPIDR_CREASS_IDCAGSINFO (OdbnesCode varchar(40), NwbnesCode varchar(40), InfRecType varchar(40), SessionID varchar(32), RecordFlag varchar(1));

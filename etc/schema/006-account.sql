-- Part 006-account: tables of the loan accounting entities (com.velvora.account.entity).
create table if not exists LOAN_BALANCE_TEMP (
  ACCORDINTEBASE DECIMAL(24,6),
  ACCOUNTFLAG VARCHAR(200),
  AHEADNUM INTEGER,
  ANALYSPAR VARCHAR(200),
  BAILACCOUNT VARCHAR(200),
  BAILSUM DECIMAL(24,6),
  BANKCODENO VARCHAR(200),
  BANKFLAG VARCHAR(200),
  BANKLOANSERIALNO VARCHAR(200),
  BASEDAYS INTEGER,
  BASERATE DECIMAL(24,6),
  BASERATETYPE VARCHAR(200),
  BATCHPAYMENTFLAG VARCHAR(200),
  BEGINDATE VARCHAR(200),
  BUSINESSKIND VARCHAR(200),
  BUSINESSSUBTYPE VARCHAR(200),
  BUSINESSSUM DECIMAL(24,6),
  BUSINESSTYPE VARCHAR(200),
  CTERM INTEGER,
  CALCDAYINTEDATE VARCHAR(200),
  CALCMATURITYDATE VARCHAR(200),
  CDFEE DECIMAL(24,6),
  COMMONFLAG VARCHAR(200),
  CONTRACTSERIALNO VARCHAR(200),
  CORPFINEFLAG VARCHAR(200),
  CURDATE VARCHAR(200),
  CURRENCY VARCHAR(200),
  CURRENTBALANCE DECIMAL(24,6),
  CUSTOMERID VARCHAR(200),
  CUSTOMERNAME VARCHAR(200),
  CUSTOMERTYPE VARCHAR(200),
  DEDUCTACCNO VARCHAR(200),
  DEDUCTACCNO1 VARCHAR(200),
  DEDUCTACCNO2 VARCHAR(200),
  DEDUCTBANKFLAG VARCHAR(200),
  DEFAULTBALANCE DECIMAL(24,6),
  DISDATE VARCHAR(200),
  ENDDATE VARCHAR(200),
  EXECUTERATE DECIMAL(24,6),
  FEECORPVALUE DECIMAL(24,6),
  FEETOLVALUE DECIMAL(24,6),
  FINERATE DECIMAL(24,6),
  FINERATECODE VARCHAR(200),
  FINERATEFLOAT DECIMAL(24,6),
  FINERATEFLOATTYPE VARCHAR(200),
  FINERATEMODE VARCHAR(200),
  FINERATETYPE VARCHAR(200),
  FINISHDATE VARCHAR(200),
  GAINAMOUNT DECIMAL(24,6),
  GAINCYC INTEGER,
  GRACEPERIOD INTEGER,
  GRACEPERIODCODE VARCHAR(200),
  GUARANTEEFEE DECIMAL(24,6),
  HOLDBALANCE DECIMAL(24,6),
  INTEBASE DECIMAL(24,6),
  INTEFINEFLAG VARCHAR(200),
  IRRRATE DECIMAL(24,6),
  IRRYEARRATE DECIMAL(24,6),
  LASTINTEDATE VARCHAR(200),
  LASTTERM INTEGER,
  LINEID VARCHAR(200),
  LOANACCNO VARCHAR(200),
  LOANSTATUS VARCHAR(200),
  LOANTERM INTEGER,
  MAINRETURNTYPE VARCHAR(200),
  MATURITYDATE VARCHAR(200),
  MONTHENDFLAG VARCHAR(200),
  MONTHPAY DECIMAL(24,6),
  NEWORGID VARCHAR(200),
  NEXTPAYDATE VARCHAR(200),
  NORMALBALANCE DECIMAL(24,6),
  OBJECTTYPE VARCHAR(200),
  OCCUPYFLAG VARCHAR(200),
  ORGID VARCHAR(200),
  OVERDUEBALANCE DECIMAL(24,6),
  OVERLOANSUM DECIMAL(24,6),
  PARTNERNAME VARCHAR(200),
  PAYAMOUNT1 DECIMAL(24,6),
  PAYINNERINTE DECIMAL(24,6),
  PAYINNERINTEFINE DECIMAL(24,6),
  PAYINTE DECIMAL(24,6),
  PAYMONEY DECIMAL(24,6),
  PAYOUTINTE DECIMAL(24,6),
  PAYOUTINTEFINE DECIMAL(24,6),
  PERIODAMOUNT1 DECIMAL(24,6),
  PERIODINTE DECIMAL(24,6),
  PERIODINTEBASE DECIMAL(24,6),
  PURPOSE VARCHAR(200),
  PUTOUTDATE VARCHAR(200),
  PUTOUTDAY INTEGER,
  PUTOUTNO VARCHAR(200),
  PUTOUTRATE DECIMAL(24,6),
  QQD_ZX_MONTHS VARCHAR(200),
  RATEADJUSTTYPE VARCHAR(200),
  RATEALTERDATE VARCHAR(200),
  RATECODE VARCHAR(200),
  RATEFLOAT DECIMAL(24,6),
  RATEFLOATFLAG VARCHAR(200),
  RATEFLOATTYPE VARCHAR(200),
  RATEMODE VARCHAR(200),
  REALMATURITYDATE VARCHAR(200),
  RETURNCHANNEL VARCHAR(200),
  RETURNPERIOD VARCHAR(200),
  RETURNTYPE VARCHAR(200),
  SCTERM INTEGER,
  STERM INTEGER,
  SUBJECTMONITOR VARCHAR(200),
  TOPBUSINESSTYPE VARCHAR(200),
  TRANSMODLE VARCHAR(200),
  TRANSSERIALNO VARCHAR(200),
  TRANSFERACTUALLOANINTE DECIMAL(24,6),
  TRANSFERBANKACCOUNTIN VARCHAR(200),
  TRANSFERBANKACCOUNTOUT VARCHAR(200),
  TRANSFERCONTRACTNO VARCHAR(200),
  TRANSFERORGID VARCHAR(200),
  TRANSFERPAYLOANINTE DECIMAL(24,6),
  TRANSFERSTERM INTEGER,
  TRUSTACCNO VARCHAR(200),
  UPDATEDATE VARCHAR(200),
  USERID VARCHAR(200),
  XYDFEE DECIMAL(24,6)
);
create table if not exists LOANBACK_STATUS_TEMP (
  ACCDATE VARCHAR(200),
  ACTUALCONSULEFEE DECIMAL(24,6),
  ACTUALCURRENTCORP DECIMAL(24,6),
  ACTUALDEFAULTCORP DECIMAL(24,6),
  ACTUALFEECORP DECIMAL(24,6),
  ACTUALINNERINTE DECIMAL(24,6),
  ACTUALINNERINTEFINE DECIMAL(24,6),
  ACTUALINTE DECIMAL(24,6),
  ORGACTUALPAYAMOUNT DECIMAL(24,6),
  ACTUALOUTINTE DECIMAL(24,6),
  ACTUALOUTINTEFINE DECIMAL(24,6),
  ACTUALOVERDUECORP DECIMAL(24,6),
  ACTUALPAYAMOUNT1 DECIMAL(24,6),
  ACTUALPAYMONEY DECIMAL(24,6),
  ACTUALPAYFEEINTE DECIMAL(24,6),
  AHEADNUM INTEGER,
  AMORIZEFLAG VARCHAR(200),
  CASHFLOW DECIMAL(24,6),
  CONFEE DECIMAL(24,6),
  CONFEEREMAIN DECIMAL(24,6),
  CONSULEFEE DECIMAL(24,6),
  CURRENCY VARCHAR(200),
  DCACTUALCORP DECIMAL(24,6),
  DCACTUALINNERFINE DECIMAL(24,6),
  DCACTUALINTE DECIMAL(24,6),
  DCACTUALOUTFINE DECIMAL(24,6),
  DCPAYCORP DECIMAL(24,6),
  DCPAYDATE VARCHAR(200),
  DCPAYINNERFINE DECIMAL(24,6),
  DCPAYINTE DECIMAL(24,6),
  DCPAYOUTFINE DECIMAL(24,6),
  DCSTATUS VARCHAR(200),
  FEECORP DECIMAL(24,6),
  FEEDEFERREDVALUE DECIMAL(24,6),
  FEEINTE DECIMAL(24,6),
  FEEINTEADJUST DECIMAL(24,6),
  FEEPRESENTVALUE DECIMAL(24,6),
  FEEREMAINCORP DECIMAL(24,6),
  FEEREMAINDEFERREDVALUE DECIMAL(24,6),
  FINEBASEDATE VARCHAR(200),
  GRACEPERIOD INTEGER,
  INTEFINEBASE DECIMAL(24,6),
  ORGPAYAMOUNT DECIMAL(24,6),
  ORGID VARCHAR(200),
  OVERDUECORPINTEBASE DECIMAL(24,6),
  PAYAMOUNT1 DECIMAL(24,6),
  PAYCOMPOUNDINTE DECIMAL(24,6),
  PAYCURRENTCORP DECIMAL(24,6),
  PAYDATE VARCHAR(200),
  PAYDEFAULTCORP DECIMAL(24,6),
  PAYINNERINTE DECIMAL(24,6),
  PAYINNERINTEFINE DECIMAL(24,6),
  PAYINTE DECIMAL(24,6),
  PAYINTEPENALTY DECIMAL(24,6),
  PAYMONEY DECIMAL(24,6),
  PAYOFFFLAG VARCHAR(200),
  PAYOUTINTE DECIMAL(24,6),
  PAYOUTINTEFINE DECIMAL(24,6),
  PAYOVERDUECORP DECIMAL(24,6),
  PAYOVERDUECORPINTE DECIMAL(24,6),
  PUTOUTDAY DECIMAL(24,6),
  PUTOUTNO VARCHAR(200),
  REMAINCORP DECIMAL(24,6),
  RESIDUALAMOUNT DECIMAL(24,6),
  SPAYCOMPOUNDINTE DECIMAL(24,6),
  SPAYINTEPENALTY DECIMAL(24,6),
  STERM INTEGER,
  TOLFEEINTE DECIMAL(24,6),
  TOLMONTHVALUE DECIMAL(24,6),
  TOLPUTOUTDAY DECIMAL(24,6),
  UPDATEDATE VARCHAR(200),
  WAITOVERDUECORPINTE DECIMAL(24,6)
);
create table if not exists LOAN_CHANGE (CHANGESERIALNO VARCHAR(40), OBJECTNO VARCHAR(40), OBJECTTYPE VARCHAR(40), CHANGETYPE VARCHAR(10), CHANGEDATE VARCHAR(10), STATUS VARCHAR(10), OLDVALUE VARCHAR(200), NEWVALUE VARCHAR(200), COLNAME VARCHAR(80), RELATIVESERIALNO VARCHAR(40),
  ACTUALCURRENTCORP decimal(24,6), ACTUALINTE decimal(24,6));

-- Repayment configuration that RepayTypeConfig reads (CODE_LIBRARY 'MainReturnMethod': Attribute2 = schedule engine class,
-- Attribute3 = base days, Attribute4 = interest-bearing type; 'PayCyc': ItemAttribute = term unit M/D/Y, which 007's
-- PaymentCycle reads as its 020/010/030, RelativeCode = term).
merge into CODE_LIBRARY (CodeNo, ItemNo, ItemName, SortNo, IsInUse, Attribute2, Attribute3, Attribute4, Attribute5) key (CodeNo, ItemNo) values
  ('MainReturnMethod', '1', '等额本息', '1', '1', 'com.velvora.account.repay.repayScheduleEngine.RepayScheduleEngine1', '360', '2', '1'),
  ('MainReturnMethod', '2', '等额本金', '2', '1', 'com.velvora.account.repay.repayScheduleEngine.RepayScheduleEngine2', '360', '2', '0');
merge into CODE_LIBRARY (CodeNo, ItemNo, ItemName, SortNo, IsInUse, ItemAttribute, RelativeCode, Attribute1, Attribute2) key (CodeNo, ItemNo) values
  ('PayCyc', '1', '按月', '1', '1', 'M', '1', '360', '2');
-- The repay types the 592 trial of a new loan accepts (DelCreditAcount.checkDataNeed: ItemName = its allowed sub repay types, each between '@').
merge into CODE_LIBRARY (CodeNo, ItemNo, ItemName, SortNo, IsInUse) key (CodeNo, ItemNo) values
  ('CreditInterFaceCheck', '1', '@1@', '1', '1'),
  ('CreditInterFaceCheck', '2', '@2@', '2', '1');

-- Loan accounting engine (TransactionFactory, TransProvider, LedgerSubjectConfig and the other sysconfig caches).
create table if not exists LEDGER_DETAIL (SerialNo varchar(400), PutOutNo varchar(400), BillNo varchar(400), TransID varchar(400), SortID varchar(400), OccurTime varchar(400), OccurDate varchar(400), Currency varchar(400), SubjectNo varchar(400), CreditAmt DECIMAL(24,6), DebitAmt DECIMAL(24,6), HandStatus varchar(400), OrgID varchar(400), BankCodeNo varchar(400), AccountSet varchar(400), AccountNo varchar(400), LoanWay varchar(400), SubjectName varchar(400),
  SERAILNO varchar(400));
create table if not exists LEDGER_GENERAL (PutOutNo varchar(400), AccountNo varchar(400), SubjectNo varchar(400), Currency varchar(400), CreditBalance DECIMAL(24,6), DebitBalance DECIMAL(24,6), OrgID varchar(400), SerialNo varchar(400), SubjectName varchar(400), Direction varchar(400), BankCodeNo varchar(400), AccountSet varchar(400));
create sequence if not exists SEQ_CLEAN;
create table if not exists TRANS_ACTION (TransID varchar(400), Name varchar(400), DesCription varchar(400), ExecuteScript varchar(400), AccountSet varchar(400), ClassName varchar(400), Status varchar(400));
create table if not exists TRANS_ENTRY (TransID varchar(400), SortID varchar(400), TeamFlag varchar(400), Direction varchar(400), Digest varchar(400), SubjectNo varchar(400), Amount varchar(400), Status varchar(400), ValidExpression varchar(400), Cover varchar(400));
create table if not exists TRANS_CONFIG (ID varchar(400), TransID varchar(400), BankCodeNo varchar(400), OrgID varchar(400), BusinessType varchar(400), TopBusinessType varchar(400), Status varchar(400));
create table if not exists LOAN_SUBJECT (SortID varchar(400), TeamFlag varchar(400), Direction varchar(400), Digest varchar(400), SubjectNo varchar(400), ValidExpression varchar(400), Status varchar(400));
create table if not exists LAS_CORE_SUBJECTMAP (LasSubjectno varchar(400), Sortid varchar(400), AttributeKey varchar(400), AttributeValue varchar(400), FinSubjectno varchar(400), Bool varchar(400), IfSubNode varchar(400));
create table if not exists BUSINESS_DEFINE (TypeNo varchar(400), OrgID varchar(400), IsInUse varchar(400),
  Amount decimal(24,6), FareMoneytType varchar(40), FeeMethod varchar(400), MoneyProportion decimal(24,6),
  ReturnMethodEnable varchar(400), ReturnPeriodEnable varchar(400), MaxLPeriod int, DBMinLimit decimal(24,6), DBMaxLimit decimal(24,6), DHMinLimit decimal(24,6), DHMaxLimit decimal(24,6),
  FINACING varchar(400),
  PINGANGUARD varchar(400), BUSINESSTYPEENABLE varchar(400), RATEADJUSTTYPE varchar(400), RETURNMETHODENABLE1 varchar(400), PURPOSEENABLE varchar(400), RATEADJUSTTYPE1 varchar(400), PURPOSEENABLE1 varchar(400));
create table if not exists PRODUCT_CONDITION (TypeNo varchar(400), OrgID varchar(400), LoanStatus varchar(400), PaySeq varchar(400), PaySubjectSeq varchar(400), Remark varchar(400));
create table if not exists ORG_BELONG (OrgID varchar(400), BelongOrgID varchar(400));
create table if not exists ORG_ACCOUNT (OrgID varchar(400), AccountNo varchar(400), AccountType varchar(400), Currency varchar(400), SubjectNo varchar(400), FCRAccountNo varchar(400));

-- Transaction codes and the TransactionImpl class TransactionFactory runs for each (class name ends in the code).
merge into TRANS_ACTION (TransID, Name, ClassName, Status) key (TransID) values
  ('100401', 'TransChangeLoan', 'com.velvora.account.impl.dao.TransChangeLoan_100401', '1'),
  ('230201', 'TransIRRBatchPayAccSZ', 'com.velvora.account.impl.dao.TransIRRBatchPayAccSZ_230201', '1'),
  ('220101', 'TransIRRPayAmout', 'com.velvora.account.impl.dao.TransIRRPayAmout_220101', '1'),
  ('400301', 'TransInteFineAdjustLoanLoanRushAcc', 'com.velvora.account.impl.dao.TransInteFineAdjustLoanLoanRushAcc_400301', '1'),
  ('600201', 'TransIrrLoanRushPutOutLoanIrrRushAcc', 'com.velvora.account.impl.dao.TransIrrLoanRushPutOutLoanIrrRushAcc_600201', '1'),
  ('400101', 'TransLoanPreAdjustLoanLoanPreAdjust', 'com.velvora.account.impl.dao.TransLoanPreAdjustLoanLoanPreAdjust_400101', '1'),
  ('500301', 'TransLoanPutOutRepealPutOutLoanRepealAcc', 'com.velvora.account.impl.dao.TransLoanPutOutRepealPutOutLoanRepealAcc_500301', '1'),
  ('500401', 'TransLoanPutOutRushIRRPutOutLoanRushAcc', 'com.velvora.account.impl.dao.TransLoanPutOutRushIRRPutOutLoanRushAcc_500401', '1'),
  ('500501', 'TransLoanPutOutRushPutOutIRRLoanRushAcc', 'com.velvora.account.impl.dao.TransLoanPutOutRushPutOutIRRLoanRushAcc_500501', '1'),
  ('500101', 'TransLoanPutOutRushPutOutLoanRushAcc', 'com.velvora.account.impl.dao.TransLoanPutOutRushPutOutLoanRushAcc_500101', '1'),
  ('600101', 'TransLoanRushLoanLoanRushAcc2', 'com.velvora.account.impl.dao.TransLoanRushLoanLoanRushAcc2_600101', '1'),
  ('500201', 'TransLoanRushLoanLoanRushAcc', 'com.velvora.account.impl.dao.TransLoanRushLoanLoanRushAcc_500201', '1'),
  ('400201', 'TransManageFeeAdjustLoanLoanPreAdjust', 'com.velvora.account.impl.dao.TransManageFeeAdjustLoanLoanPreAdjust_400201', '1'),
  ('100201', 'TransPayAutoIrrPutOut', 'com.velvora.account.impl.dao.TransPayAutoIrrPutOut_100201', '1'),
  ('100202', 'TransPayAutoIrrPutOut', 'com.velvora.account.impl.dao.TransPayAutoIrrPutOut_100202', '1'),
  ('100203', 'TransPayAutoIrrPutOut', 'com.velvora.account.impl.dao.TransPayAutoIrrPutOut_100203', '1'),
  ('280101', 'TransPayAutoPayOff', 'com.velvora.account.impl.dao.TransPayAutoPayOff_280101', '1'),
  ('280102', 'TransPayAutoPayOff', 'com.velvora.account.impl.dao.TransPayAutoPayOff_280102', '1'),
  ('280103', 'TransPayAutoPayOff', 'com.velvora.account.impl.dao.TransPayAutoPayOff_280103', '1'),
  ('280104', 'TransPayAutoPayOff', 'com.velvora.account.impl.dao.TransPayAutoPayOff_280104', '1'),
  ('200202', 'TransPayHandAheadPayAcc', 'com.velvora.account.impl.dao.TransPayHandAheadPayAcc_200202', '1'),
  ('200203', 'TransPayHandAheadPayAcc', 'com.velvora.account.impl.dao.TransPayHandAheadPayAcc_200203', '1'),
  ('200204', 'TransPayHandAheadPayAcc', 'com.velvora.account.impl.dao.TransPayHandAheadPayAcc_200204', '1'),
  ('200205', 'TransPayHandAheadPayAcc', 'com.velvora.account.impl.dao.TransPayHandAheadPayAcc_200205', '1'),
  ('200206', 'TransPayHandAheadPayAcc', 'com.velvora.account.impl.dao.TransPayHandAheadPayAcc_200206', '1'),
  ('200207', 'TransPayHandAheadPayAcc', 'com.velvora.account.impl.dao.TransPayHandAheadPayAcc_200207', '1'),
  ('200501', 'TransPayHandFreePayAmount', 'com.velvora.account.impl.dao.TransPayHandFreePayAmount_200501', '1'),
  ('200502', 'TransPayHandFreePayAmount', 'com.velvora.account.impl.dao.TransPayHandFreePayAmount_200502', '1'),
  ('200503', 'TransPayHandFreePayAmount', 'com.velvora.account.impl.dao.TransPayHandFreePayAmount_200503', '1'),
  ('200504', 'TransPayHandFreePayAmount', 'com.velvora.account.impl.dao.TransPayHandFreePayAmount_200504', '1'),
  ('200505', 'TransPayHandFreePayAmount', 'com.velvora.account.impl.dao.TransPayHandFreePayAmount_200505', '1'),
  ('200601', 'TransPayHandFreePayAmount', 'com.velvora.account.impl.dao.TransPayHandFreePayAmount_200601', '1'),
  ('200602', 'TransPayHandFreePayAmount', 'com.velvora.account.impl.dao.TransPayHandFreePayAmount_200602', '1'),
  ('200603', 'TransPayHandFreePayAmount', 'com.velvora.account.impl.dao.TransPayHandFreePayAmount_200603', '1'),
  ('200604', 'TransPayHandFreePayAmount', 'com.velvora.account.impl.dao.TransPayHandFreePayAmount_200604', '1'),
  ('200301', 'TransPayHandIRRAheadPayAcc', 'com.velvora.account.impl.dao.TransPayHandIRRAheadPayAcc_200301', '1'),
  ('200302', 'TransPayHandIRRAheadPayAcc', 'com.velvora.account.impl.dao.TransPayHandIRRAheadPayAcc_200302', '1'),
  ('200303', 'TransPayHandIRRAheadPayAcc', 'com.velvora.account.impl.dao.TransPayHandIRRAheadPayAcc_200303', '1'),
  ('200304', 'TransPayHandIRRAheadPayAcc', 'com.velvora.account.impl.dao.TransPayHandIRRAheadPayAcc_200304', '1'),
  ('200305', 'TransPayHandIRRAheadPayAcc', 'com.velvora.account.impl.dao.TransPayHandIRRAheadPayAcc_200305', '1'),
  ('200306', 'TransPayHandIRRAheadPayAcc', 'com.velvora.account.impl.dao.TransPayHandIRRAheadPayAcc_200306', '1'),
  ('200307', 'TransPayHandIRRAheadPayAcc', 'com.velvora.account.impl.dao.TransPayHandIRRAheadPayAcc_200307', '1'),
  ('200101', 'TransPayHandPayAcc', 'com.velvora.account.impl.dao.TransPayHandPayAcc_200101', '1'),
  ('240101', 'TransPayHandPayAcc', 'com.velvora.account.impl.dao.TransPayHandPayAcc_240101', '1'),
  ('240102', 'TransPayHandPayAcc', 'com.velvora.account.impl.dao.TransPayHandPayAcc_240102', '1'),
  ('270101', 'TransPayHandPayAcc', 'com.velvora.account.impl.dao.TransPayHandPayAcc_270101', '1'),
  ('270102', 'TransPayHandPayAcc', 'com.velvora.account.impl.dao.TransPayHandPayAcc_270102', '1'),
  ('270103', 'TransPayHandPayAcc', 'com.velvora.account.impl.dao.TransPayHandPayAcc_270103', '1'),
  ('270104', 'TransPayHandPayAcc', 'com.velvora.account.impl.dao.TransPayHandPayAcc_270104', '1'),
  ('250201', 'TransPayHandPayConFee', 'com.velvora.account.impl.dao.TransPayHandPayConFee_250201', '1'),
  ('250301', 'TransPayHandPrePayConFee', 'com.velvora.account.impl.dao.TransPayHandPrePayConFee_250301', '1'),
  ('200401', 'TransPayHandirrPayAcc', 'com.velvora.account.impl.dao.TransPayHandirrPayAcc_200401', '1'),
  ('200402', 'TransPayHandirrPayAcc', 'com.velvora.account.impl.dao.TransPayHandirrPayAcc_200402', '1'),
  ('200403', 'TransPayHandirrPayAcc', 'com.velvora.account.impl.dao.TransPayHandirrPayAcc_200403', '1'),
  ('200404', 'TransPayHandirrPayAcc', 'com.velvora.account.impl.dao.TransPayHandirrPayAcc_200404', '1'),
  ('200405', 'TransPayHandirrPayAcc', 'com.velvora.account.impl.dao.TransPayHandirrPayAcc_200405', '1'),
  ('220201', 'TransPayHandirrPayAcc', 'com.velvora.account.impl.dao.TransPayHandirrPayAcc_220201', '1'),
  ('250401', 'TransPayIRRHandPayConFee', 'com.velvora.account.impl.dao.TransPayIRRHandPayConFee_250401', '1'),
  ('250501', 'TransPayIRRHandPrePayConFee', 'com.velvora.account.impl.dao.TransPayIRRHandPrePayConFee_250501', '1');
-- The nightly accrual's codes (TransDayInte.BatchDayInteAcc, BatchDayInteAccMony), which LedgerSubjectConfig must know; no class.
merge into TRANS_ACTION (TransID, Name, Status) key (TransID) values
  ('700101', 'BatchDayInteAcc', '1'),
  ('700201', 'BatchDayInteAccMony', '1');

-- Loan changes (UpdateLoanBalance): the log of applied changes and the rate history.
create table if not exists LOAN_CHANGE_LOG (ChangeSerialNo varchar(40), ChangeType varchar(10), ColName varchar(80), ObjectType varchar(40), ObjectNo varchar(40), ChangeDate varchar(10), Status varchar(10), OldValue varchar(200), NewValue varchar(200));
create table if not exists RATE_ADJUST (PutOutNo varchar(40), ChangeDate varchar(10), Rate DECIMAL(24,6));

-- Fees of a loan (TransDayInte, AcctFeeInfo).
-- lock row the accounting checks read before a second deduction (SecondDeductControl)
create table if not exists BATCH_LOCK (LockNo varchar(32) primary key, IsInUse varchar(10), Attribute2 varchar(10));

-- Tables the accounting engine's SQL names (com.velvora.account, web.servlet.TelephoneServlet).
create table if not exists CANCEL_DETAIL (SERIALNO varchar(400), PUTOUTNO varchar(400), OCCURDATE varchar(400), CURRENCY varchar(400), ACTUALCORP decimal(24,6), ACTUALOUTINTE decimal(24,6));
create table if not exists CARD_INFO (VARIATENAME varchar(400), EXPRESSION varchar(400), EXPRESSIONVALUE decimal(24,6), SETNO varchar(400), VERSIONID varchar(400));
create table if not exists CL_LOAN_SUBJECT (SORTID varchar(400), SUBJECTNO varchar(400), BUSINESSTYPE varchar(400), HOUSETYPE varchar(400), MINLOANTERM integer, MAXLOANTERM integer, SCHEMENO varchar(400), PURPOSE varchar(400), CUSTOMERTYPE varchar(400), BUSINESSSUBTYPE varchar(400), SUBJECTMONITOR varchar(400));
create table if not exists DEDUCT_DATA (PUTOUTNO varchar(400), ACTUALOVERDUECORP decimal(24,6), STERM integer, ACTUALINTE decimal(24,6), ACTUALCURRENTCORP decimal(24,6), AHEADNUM integer, ACTUALDEFAULTCORP decimal(24,6), ACCOUNTFLAG varchar(400), ACTUALINNERINTE decimal(24,6), ACTUALOUTINTE decimal(24,6), ACTUALINNERINTEFINE decimal(24,6), ACTUALOUTINTEFINE decimal(24,6), ACTUALPAYAMOUNT1 decimal(24,6));
create table if not exists ERROR_DETAIL (BILLNO varchar(400), ORGID varchar(400), CURRENCY varchar(400));
create table if not exists FARE_BILL (SERIALNO varchar(400), ACCDATE varchar(400), BILLTYPE varchar(400), BILLSTATUS varchar(400), PUTOUTNO varchar(400), AMOUNT decimal(24,6), CURRENCY varchar(400), PAYDATE varchar(400), TERM integer, ACCOUNTNO varchar(400), DEDUCTACCNO varchar(400), ORGID varchar(400), TRANSSERIALNO varchar(400), OUTSERIALNO varchar(400));
create table if not exists GJJ_FILE_MAPPING (SERIALNO varchar(400), ATTRIBUTE24 varchar(400), ATTRIBUTE8 varchar(400));
create table if not exists LEDGER_NOTE (SERAILNO varchar(400), OCCURDATE varchar(400), CURRENCY varchar(400), NOTETYPE varchar(400), OCCURMONEY decimal(24,6), USERID varchar(400), ORGID varchar(400));
create table if not exists LOAN_RPT_PLAN_TMP (SERIALNO varchar(400), RETURNMETHOD varchar(400), ENDDATE varchar(400), RETURNPERIOD integer, BUSINESSSUM decimal(24,6), OBJECTNO varchar(400), OBJECTTYPE varchar(400));
create table if not exists ORG_CHANGE_CONFIG (STATUS varchar(400), CONTRACTSERIALNO varchar(400));
create table if not exists STAMPTAXLOG (SERIALNO varchar(400), CONTRACTSERIALNO varchar(400), PUTOUTNO varchar(400), CUINDUSTRYTYPE varchar(400), CUEMPLOYEENUMBER varchar(400), CUANNUALTURNOVER varchar(400), CUREGISTERCAPITAL varchar(400), CONFIGURESERIALNO varchar(400), CFEMPLOYEENUMBER varchar(400), CFANNUALTURNOVER varchar(400), CFREGISTERCAPITAL varchar(400), ISGETSTAMPTAX varchar(400), STAMPTAXRATE decimal(24,6), STAMPTAXSUM decimal(24,6));
create table if not exists GJJ_CTOB (USEAMT decimal(24,6), LOANNO varchar(400), PAYAMT decimal(24,6), INPUTDATE varchar(400), LOANTYPE varchar(400));
create table if not exists GJJ_ZTOB (LOANNO varchar(400), INPUTDATE varchar(400), DEDUCTTYPE varchar(400));
create table if not exists INSURANCE_CHANGE (INSURANCESUM decimal(24,6), UPDATEDATE varchar(400), STATUS varchar(400));
-- The host switch OCIConfig.initEsbFlag loads at the web start and before the accounting tasks (CODE_LIBRARY 'FCREsbContral':
-- 0010 = the host: 0 the AS400 core (ESBInstance), else FCR (FCRESBInstance); 0020 = the virtual teller; 0030 = the virtual branch): 0, with this system's own ids.
insert into CODE_LIBRARY (CodeNo, ItemNo, ItemName, IsInUse, ItemAttribute) select 'FCREsbContral', '0010', 'host posting switch', '1', '0' from dual where not exists (select 1 from CODE_LIBRARY where CodeNo = 'FCREsbContral' and ItemNo = '0010');
insert into CODE_LIBRARY (CodeNo, ItemNo, ItemName, IsInUse, ItemAttribute) select 'FCREsbContral', '0020', 'virtual teller', '1', 'DSPM0001' from dual where not exists (select 1 from CODE_LIBRARY where CodeNo = 'FCREsbContral' and ItemNo = '0020');
insert into CODE_LIBRARY (CodeNo, ItemNo, ItemName, IsInUse, ItemAttribute) select 'FCREsbContral', '0030', 'virtual branch', '1', 'DSPM0001' from dual where not exists (select 1 from CODE_LIBRARY where CodeNo = 'FCREsbContral' and ItemNo = '0030');
-- The posting classes TransactionScheduale.initLoanTransaction loads at the web start (CODE_LIBRARY 'TransID':
-- ItemNo = transaction code, ItemAttribute = its IWriteAccount class, Attribute1 = statement number, which no code gives),
-- one row for each code whose class the code tells: DelDMPaying casts CSHK/SDBCSHK to DunRepay/DunRepaySDB; the capital
-- remittance records ZJJGHK under object type CapitalControlInfo0; TransferMToTrade's DKZRHK stages the 'DKZRTransfer'
-- accounts TransDKZRPayOut reads; BatchDealTransfer's DKZR sets the transfer accounts only DealTransferPay reads; each other
-- class looks up its own code for its own entry steps. The codes left to the bank's configuration are in the README.
-- CapitalControlInfo0 posts in the record's currency (select * ... getString("Currency")):
alter table CAPITALCONTROL_INFO add column if not exists CURRENCY varchar(400);
insert into CODE_LIBRARY (CodeNo, ItemNo, ItemName, IsInUse, ItemAttribute) select 'TransID', V.I, V.N, '1', V.C from (values
  ('CSHK', '催收还款', 'com.velvora.account.write.execute.DunRepay'),
  ('SDBCSHK', '催收还款(SDB)', 'com.velvora.account.write.execute.DunRepaySDB'),
  ('ZJJGHK', '二手楼资金监管划款', 'com.velvora.account.write.execute.CapitalControlInfo0'),
  ('DKZRHK', '贷款转让划款', 'com.velvora.account.write.execute.TransDKZRPayOut'),
  ('DKZR', '贷款转让支付', 'com.velvora.account.transfer.DealTransferPay'),
  ('XXBF', 'TransXXBF', 'com.velvora.account.write.execute.TransXXBF'),
  ('SHGJJDSZZ', '公积金定时转账', 'com.velvora.account.write.execute.TransSHGJJDSZZ'),
  ('GJJQYCZ', '公积金债权转让', 'com.velvora.account.write.execute.TransGJJQYCZ'),
  ('GJJZZ', '总对总划款', 'com.velvora.account.write.execute.GjjTrans262'),
  ('SHFQ', '上海票据419转账', 'com.velvora.account.write.execute.SHTrans419'),
  ('SHHQ', '上海票据419回扣转账', 'com.velvora.account.write.execute.SHTrans419Return'),
  ('CDHK', '存单还款', 'com.velvora.account.write.execute.TransDepositAcc'),
  ('BFCDHK', '存单部分还款', 'com.velvora.account.write.execute.TransDepositAccBF'),
  ('SWCDHK', '小微存单还款', 'com.velvora.account.write.execute.TransDepositAccSW'),
  ('CDHKGOLD', '黄金存单还款', 'com.velvora.account.write.execute.TransDepositAccGold'),
  ('CDHKJLT', '理财产品存单还款', 'com.velvora.account.write.execute.TransFinancingProductAccGold'),
  ('LHDCHK', '灵活定存还款', 'com.velvora.account.write.execute.TransAgilityDepositAcc'),
  ('BZJHK', '保证金还款', 'com.velvora.account.write.execute.TransBailAcc'),
  ('SDBBZJHK', '保证金还款(SDB)', 'com.velvora.account.write.execute.TransBailAccSDB'),
  ('ZWCZHK', '债务重组还款', 'com.velvora.account.write.execute.TransCBRestructureRepay'),
  ('WTBG', '移交委托贷款', 'com.velvora.account.write.execute.TransWTChange')
) V (I, N, C) where not exists (select 1 from CODE_LIBRARY L where L.CodeNo = 'TransID' and L.ItemNo = V.I);

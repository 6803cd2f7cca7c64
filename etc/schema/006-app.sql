-- Tables written or read by the 006_com com.velvora.app bizlets.
create table if not exists CHECKUP_INFO (SerialNo varchar(32) primary key, ObjectType varchar(32), ObjectNo varchar(32), RelativeSerialNo varchar(32), TaskStatus varchar(10), EventType varchar(10), EventType1 varchar(10), EventDescribe varchar(800), RoleID varchar(32), InputOrgID varchar(32), InputUserID varchar(32), InputDate varchar(10));
-- Platform class methods run by AmarInterpreter.explain("!ClassName.MethodName(args)") (MethodType Bizlet: MethodCode is the bizlet class; MethodArgs names the attributes the arguments are set under).
create table if not exists CLASS_METHOD (ClassName varchar(80), MethodName varchar(80), MethodType varchar(20), ReturnType varchar(20), MethodArgs varchar(800), MethodCode varchar(4000), MethodDescribe varchar(400), primary key (ClassName, MethodName));
-- Script scenarios: the bizlet that initialises the interpreter's memory (AmarInterpreter.initMemory).
create table if not exists SCRIPT_SCENARIO (ScenarioID varchar(80) primary key, ScenarioName varchar(200), InitClass varchar(200));
merge into CLASS_METHOD (ClassName, MethodName, MethodType, ReturnType, MethodArgs, MethodCode) key (ClassName, MethodName) values
 ('规则组', '执行', 'Bizlet', 'String', 'String RSID', 'com.velvora.scen.run.RunRuleSet'),
 ('规则组', '参数执行', 'Bizlet', 'String', 'String RSID,String Params', 'com.velvora.scen.run.RunRuleParamter'),
 ('CBBusinessManage', 'InsertRiskAlarm', 'Bizlet', 'String', 'String ObjectNo,String ObjectType,String ApplyType,String UserID', 'com.velvora.app.lending.bizlets.InsertRiskAlarm'),
 ('CBBusinessManage', 'InitializeSWFXCheckFlow', 'Bizlet', 'String', 'String ObjectNo,String ObjectType,String ApplyType,String UserID,String Flag', 'com.velvora.app.lending.bizlets.InitializeSWFXCheckFlow'),
 ('CBBusinessManage', 'SendMailAction', 'Bizlet', 'String', 'String ObjectType,String ObjectNo,String PhaseNo', 'com.velvora.app.lending.bizlets.SendMailAction'),
 ('CBBusinessManage', 'CalcNormalBalance', 'Bizlet', 'String', 'String ContractSerialNo', 'com.velvora.app.lending.bizlets.CalcNormalBalance'),
 ('CBBusinessManage', 'KeyMsgChangeSaving', 'Bizlet', 'String', 'String objectNo,String objecttype,String templateNo,String flowno,String phaseno,String modifyuserid', 'com.velvora.app.lending.bizlets.KeyMsgChangeSaving');
-- Flows (workflow bizlets), credit lines, law cases.
create table if not exists FXCHECK_INFO (SerialNo varchar(40) primary key, ContractNo varchar(32), PutOutNo varchar(32), CustomerName varchar(80), BusinessSum varchar(32), Balance varchar(32), AccountData varchar(32), EndDate varchar(10), WatchMethod varchar(80), ExecuteUser varchar(32), ExecuteBusiness varchar(80), WatchThing varchar(400), CreateOrg varchar(32));
create table if not exists CL_INFO (LineID varchar(40) primary key, BCSerialNo varchar(40), FreezeFlag varchar(10), Currency varchar(10), LineSum1 decimal(24,6));
create table if not exists LAW_CASE (SerialNo varchar(40) primary key, Channel varchar(10));
create table if not exists LAWCASE_RELATIVE (SerialNo varchar(40) primary key, RelativeSerialNo varchar(40), ObjectNo varchar(40), ObjectType varchar(40));
-- Tables other parts also name: created if missing, then the columns the 006 app bizlets name added if missing.
create table if not exists PREPAYMENT (BillNo varchar(40), PutOutNo varchar(40), AheadRepayExpectedSettleDate varchar(10), AheadRepayApplyDate varchar(10));
-- Field mappings of the copy bizlets (CopyUnit): DataTo column <- DataFrom expression, by ObjectType.
create table if not exists DATA_COPY (ObjectType varchar(32), DataTo varchar(200), DataFrom varchar(400), IsInUse varchar(10));
-- Contract documents and seals (EDocument, BuildEDocument, stamper bizlets).
create table if not exists GUARANTY_RELATIVE (ObjectType varchar(40), ObjectNo varchar(40), GuarantyID varchar(40), ContractNo varchar(40));
create table if not exists EDOC_DEFINE (EdocNo varchar(40) primary key, EdocName varchar(200), EdocType varchar(20), StamperType varchar(20), FullPathFmt varchar(400), FullPathDef varchar(400), PageCount varchar(10), ContractWord varchar(200), IsInUse varchar(10));
create table if not exists EDOC_PRINT (SerialNo varchar(40) primary key, ObjectNo varchar(40), ObjectType varchar(40), EdocNo varchar(40), FileName varchar(200), FullPath varchar(400), ContentType varchar(80), ContentLength varchar(20), PrintCount varchar(10), Status varchar(10), InputTime varchar(20), InputOrg varchar(32), InputUser varchar(32));
create table if not exists EDOC_STAMPER (SerialNo varchar(40) primary key, ObjectNo varchar(40), ObjectType varchar(40), EDocNo varchar(40), RelativeObjectNo varchar(40), RelativeObjectType varchar(40), Status varchar(10), FullPath varchar(400), ContentType varchar(80), ContentLength varchar(20), FileName varchar(200), CFS_TITLE varchar(200), CustomerName varchar(200), CFS_COMMENT varchar(400), CFS_TEMPLATE_ID varchar(40), CFS_SEAL_DESC varchar(200), ArtificialNo varchar(40), Cfs_Seal_Copys varchar(10), InputTime varchar(20), InputOrg varchar(32), InputUser varchar(32), REQ_STAMP_NAME varchar(200), REQ_PRINTER_ID varchar(40), REQ_STAMP_ID varchar(40), CFS_PROPOSER_MANAGER varchar(200), REQ_PRINT_TYPE varchar(20), SendStatus varchar(10), ReqSeq varchar(40), SendMap varchar(4000), RecvMap varchar(4000), DocID varchar(80));
-- Credit reports parsed from HTML (crq) and read back for upload (IcrReportData2DSPS).
create table if not exists REPORTBASEINFO (ReportNo varchar(64) primary key, ReportType varchar(10), OperateUser varchar(64), OperateOrg varchar(64), QueryReason varchar(80), Name varchar(200), CertType varchar(40), CertNo varchar(64), QueryTime varchar(32), ReportCreateTime varchar(32), QueryMode varchar(20), ReportPath varchar(400), Gender varchar(10), Digital varchar(40), Reposition varchar(200), ToDescribe varchar(400), InputOrgID varchar(32), InputUserID varchar(32), InputDate varchar(32));
-- Business-rule checks (LogicCheck): object type -> main table and key.
-- Archives, batch imports, rates.
create table if not exists FILE_INDEX (IndexNo varchar(40) primary key, IsUsed varchar(10));
create table if not exists ARCHIVES_RELATIVE (ObjectType varchar(40), ObjectNo varchar(40), KeepingIndex varchar(40));
create table if not exists BANK_RECORDS (BatchNo varchar(40), SerialNo varchar(40));
create table if not exists BUSINESS_PL_BATCH (BatchNo varchar(40), PLCreditType varchar(10), Flag varchar(10), Status varchar(10));
-- Guaranty contracts and their links (DeleteGuarantyContractRelative).
create table if not exists CONTRACT_RELATIVE (SerialNo varchar(40), ObjectType varchar(40), ObjectNo varchar(40));
create table if not exists GUARANTY_CONTRACT (SerialNo varchar(40) primary key);
create table if not exists CREDIT_RELATIVE (SerialNo varchar(40), ObjectType varchar(40), ObjectNo varchar(40));
-- Fees and deposits copied from the contract to the put-out (DataCopyContractoPutOutBySW).
create table if not exists ACCT_FEE_INFO (SerialNo varchar(40) primary key, ObjectNo varchar(40), ObjectType varchar(40), FeeType varchar(20), FeeProportior decimal(24,6), FeePaymentType varchar(20), FeeCalType varchar(10), FeeChargeFlag varchar(10), FeeAccountNo varchar(40), FeeBalance decimal(24,6), FeeDefualtDate varchar(10), OriginationFeeDelay varchar(20), InputUserID varchar(32), InputOrgID varchar(32), InputDate varchar(10), SegEndDate varchar(10), SegBeginDate varchar(10), FeeEndDate varchar(10), FeeMFOrgID varchar(32), FeeAccountName varchar(80), Currency varchar(10), Status varchar(10), BankFlag varchar(10));
create table if not exists BAIL_INFO (SerialNo varchar(40), ObjectNo varchar(40), ObjectType varchar(40), BailSum decimal(24,6), BailRatio decimal(12,6), ChangeSum decimal(24,6), BailAccount varchar(80), BailMFCustomer varchar(80), MFCustomerName varchar(80), BailFreezeAccount varchar(80), MFFreezeCustomerName varchar(80), BailReleaseAccount varchar(80), MFReleaseCustomerName varchar(80), BailBaseRate decimal(12,6), BailCurrency varchar(10), BailReleaseSerialNo varchar(80), DepositNo varchar(80), SubSerialNo varchar(80), BailInterest decimal(24,6), Status varchar(10), IsAnotherBailFlag varchar(10), InputDate varchar(10), InputUserID varchar(32), InputOrgID varchar(32), UpdateDate varchar(10), UpdateUserID varchar(32), UpdateOrgID varchar(32), BankFlag varchar(10));

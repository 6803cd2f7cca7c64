-- Tables written or read by the 006_com com.velvora.app bizlets.
-- Platform class methods run by AmarInterpreter.explain("!ClassName.MethodName(args)") (MethodType Bizlet: MethodCode is the bizlet class; MethodArgs names the attributes the arguments are set under).
-- Script scenarios: the bizlet that initialises the interpreter's memory (AmarInterpreter.initMemory).
merge into CLASS_METHOD (ClassName, MethodName, MethodType, ReturnType, MethodArgs, MethodCode) key (ClassName, MethodName) values
 ('规则组', '执行', 'Bizlet', 'String', 'String RSID', 'com.velvora.scen.run.RunRuleSet'),
 ('规则组', '参数执行', 'Bizlet', 'String', 'String RSID,String Params', 'com.velvora.scen.run.RunRuleParamter'),
 ('CBBusinessManage', 'InsertRiskAlarm', 'Bizlet', 'String', 'String ObjectNo,String ObjectType,String ApplyType,String UserID', 'com.velvora.app.lending.bizlets.InsertRiskAlarm'),
 ('CBBusinessManage', 'InitializeSWFXCheckFlow', 'Bizlet', 'String', 'String ObjectNo,String ObjectType,String ApplyType,String UserID,String Flag', 'com.velvora.app.lending.bizlets.InitializeSWFXCheckFlow'),
 ('CBBusinessManage', 'SendMailAction', 'Bizlet', 'String', 'String ObjectType,String ObjectNo,String PhaseNo', 'com.velvora.app.lending.bizlets.SendMailAction'),
 ('CBBusinessManage', 'CalcNormalBalance', 'Bizlet', 'String', 'String ContractSerialNo', 'com.velvora.app.lending.bizlets.CalcNormalBalance'),
 ('CBBusinessManage', 'KeyMsgChangeSaving', 'Bizlet', 'String', 'String objectNo,String objecttype,String templateNo,String flowno,String phaseno,String modifyuserid', 'com.velvora.app.lending.bizlets.KeyMsgChangeSaving');
-- Flows (workflow bizlets), credit lines, law cases.
-- Tables other parts also name: created if missing, then the columns the 006 app bizlets name added if missing.
-- Field mappings of the copy bizlets (CopyUnit): DataTo column <- DataFrom expression, by ObjectType.
-- Contract documents and seals (EDocument, BuildEDocument, stamper bizlets).
-- Credit reports parsed from HTML (crq) and read back for upload (IcrReportData2DSPS).
-- Business-rule checks (LogicCheck): object type -> main table and key.
-- Archives, batch imports, rates.
-- Guaranty contracts and their links (DeleteGuarantyContractRelative).
create table if not exists CONTRACT_RELATIVE (SerialNo varchar(40), ObjectType varchar(40), ObjectNo varchar(40));
create table if not exists GUARANTY_CONTRACT (SerialNo varchar(40) primary key,
  AssureOtherTerm varchar(400), AssureTermType varchar(40), CertID varchar(64), CertType varchar(40), ContractStatus varchar(40), ContractType varchar(40), GuarantorID varchar(64), GuarantorName varchar(400), GuarantorType varchar(40), GuarantyCurrency varchar(400), GuarantyType varchar(40), GuarantyValue decimal(24,6), InputOrgID varchar(64), InputUserID varchar(64), LineID varchar(64), VouchType varchar(40));
create table if not exists CREDIT_RELATIVE (SerialNo varchar(40), ObjectType varchar(40), ObjectNo varchar(40));
-- Fees and deposits copied from the contract to the put-out (DataCopyContractoPutOutBySW).
create table if not exists BAIL_INFO (SerialNo varchar(40), ObjectNo varchar(40), ObjectType varchar(40), BailSum decimal(24,6), BailRatio decimal(12,6), ChangeSum decimal(24,6), BailAccount varchar(80), BailMFCustomer varchar(80), MFCustomerName varchar(80), BailFreezeAccount varchar(80), MFFreezeCustomerName varchar(80), BailReleaseAccount varchar(80), MFReleaseCustomerName varchar(80), BailBaseRate decimal(12,6), BailCurrency varchar(10), BailReleaseSerialNo varchar(80), DepositNo varchar(80), SubSerialNo varchar(80), BailInterest decimal(24,6), Status varchar(10), IsAnotherBailFlag varchar(10), InputDate varchar(10), InputUserID varchar(32), InputOrgID varchar(32), UpdateDate varchar(10), UpdateUserID varchar(32), UpdateOrgID varchar(32), BankFlag varchar(10));
-- Contract templates the zip export fills (PackageZip); the marker rows of the cache reload (ReloadCache) and the
-- platform's event log; dealers named in the daily review mail (sendEmail); the first-loan checklist (appopinion).
create table if not exists CREDIT_TEMPLATE (EdocType varchar(40), OrgID varchar(400), IsInUse varchar(10), EdocName varchar(200), FileNamefmt varchar(200), Fullpathfmt varchar(400), FullPathDef varchar(400), IndexNo varchar(20));
create table if not exists SYSTEM_LOG (SerialNo varchar(64) primary key, OccurTime varchar(20), EventType varchar(40), EventDescribe varchar(2000), OrgID varchar(32), UserID varchar(32), LastStatus varchar(400), ModifiedStatus varchar(400), RelativeNo varchar(64),
  LASTSTATUS2 varchar(400), MODIFIEDSTATUS2 varchar(400), RELATIVEMSG varchar(4000));
create table if not exists DEALER_INFO (DealerID varchar(40) primary key, DealerName varchar(200));
create table if not exists CHECKFIRST_APPLY (Bar_Code_No varchar(80) primary key, BusinessType varchar(32), CheckStatus varchar(10), CheckNotion varchar(2000), CheckSubmitTime varchar(20));
create table if not exists CKLST_ITEM (ListID varchar(40), DocType varchar(40), DocTypeName varchar(200), Required varchar(10), SortNo varchar(20),
  MODELIDS varchar(400),
  LoopRegular varchar(400));
create table if not exists CKLST_DATA_TEMP (Bar_Code_No varchar(80), ListID varchar(40), DocType varchar(40), CheckResult varchar(10), ContractCheck varchar(10), BeforePutoutCheck varchar(10), AfterPutoutCheck varchar(10));

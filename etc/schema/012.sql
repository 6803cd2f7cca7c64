-- 012_gci: core-banking file import (BUSINESS_*, SUBJECT_HISTORY) and the reconciliation checks (CHECK_LOG).
create table if not exists BUSINESS_DUEBILL (SerialNo varchar(40) primary key, RelativeSerialNo1 varchar(40), RelativeSerialNo2 varchar(40),
  CustomerID varchar(40), BusinessType varchar(20), MFCustomerID varchar(40), CustomerName varchar(200), SubjectNo varchar(20),
  BusinessSum decimal(24,6), BusinessCurrency varchar(10), ActualBusinessRate decimal(12,6), Balance decimal(24,6), NormalBalance decimal(24,6),
  OverdueBalance decimal(24,6), DullBalance decimal(24,6), BadBalance decimal(24,6), InterestBalance1 decimal(24,6), InterestBalance2 decimal(24,6),
  FineBalance1 decimal(24,6), FineBalance2 decimal(24,6), PutoutDate varchar(10), Maturity varchar(10), ActualMaturity varchar(10), FinishDate varchar(10),
  TABalance decimal(24,6), TAInterestBalance decimal(24,6), TATimes int, LcaTimes int, ExtendTimes int, AdvanceFlag varchar(10),
  PayBackAccount varchar(40), PayInterestAccount varchar(40), BailAccount varchar(40), PutOutAccount varchar(40), OperateOrgID varchar(20),
  InputOrgID varchar(20), MfOrgID varchar(20), MainOrgID varchar(20), InputDate varchar(10), UpdateDate varchar(10),
  BailPercent decimal(24,6), BusinessStatus varchar(40), Classify4 varchar(400), ManageOrgid varchar(64), PaymentType varchar(40), ReturnType varchar(40), TermsFreq varchar(400));
create table if not exists BUSINESS_WASTEBOOK (SerialNo varchar(40) primary key, RelativeSerialNo varchar(40), LoanAccount varchar(40), SubjectNo varchar(20),
  TransactionFlag varchar(10), OccurDate varchar(10), OccurDirection varchar(10), OccurType varchar(10), OccurSubject varchar(10),
  ActualCreditSum decimal(24,6), ActualDebitSum decimal(24,6), OrgID varchar(20), RelativeContractNo varchar(40), BusinessDesc varchar(200),
  CUSTOMERID varchar(64), CUSTOMERNAME varchar(400));
create table if not exists BUSINESS_HISTORY (InputDate varchar(10), SerialNo varchar(40), RelativeSerialNo varchar(40), LoanAccount varchar(40),
  RelativeSerialNo1 varchar(40), RelativeSerialNo2 varchar(40), Balance decimal(24,6), NormalBalance decimal(24,6), OverdueBalance decimal(24,6),
  DullBalance decimal(24,6), BadBalance decimal(24,6), InterestBalance1 decimal(24,6), InterestBalance2 decimal(24,6), FineBalance1 decimal(24,6),
  FineBalance2 decimal(24,6), TaBalance decimal(24,6), TaInterestBalance decimal(24,6), TaTimes int, LcaTimes int, ExtendTimes int,
  MfOrgID varchar(20), OperateOrgID varchar(20));
create table if not exists SUBJECT_HISTORY (SubjectNo varchar(20), OrgID varchar(20), Currency varchar(10), InputDate varchar(10), DebitCount int,
  CreditCount int, DebitSum decimal(24,6), CreditSum decimal(24,6), Balance decimal(24,6), BalanceDirection varchar(10));
create table if not exists CHECK_LOG (SerialNo varchar(20), CheckFlow varchar(10), OccurDate varchar(10), LoanAccount varchar(40), Subject varchar(200),
  OrgID varchar(20), ErrorCode varchar(10), ErrorDescribe varchar(1000));
-- 012_gci: subject classes the reconciliation checks read (ATTRIBUTE1 00 = normal loans).
merge into SUBJECT_INFO (SubjectNo, SubjectName, ATTRIBUTE1) key (SubjectNo) values ('1301', 'Short-term loans', '00');
-- 012_gci: the tables the rest of its SQL names.
create table if not exists ACMS_LCSTATUS (ACTUALCORP decimal(24,6), ACTUALCORPFINE decimal(24,6), ACTUALINTE decimal(24,6), ACTUALINTEFINE decimal(24,6), actualPaydate varchar(32), OPERATOR varchar(400), OPERORGID varchar(64), OVERDUEFLAG varchar(40), PAYCORP decimal(24,6), PAYDATE varchar(32), PAYINTE decimal(24,6), PAYOFFFLAG varchar(40), putoutNo varchar(64), STERM varchar(400));
create table if not exists BUSINESS_EXTENSION (ExtendMaturity varchar(400), ExtendRate decimal(24,6), ExtensionSum decimal(24,6), LastMaturity varchar(400), LastRate decimal(24,6), LastSum decimal(24,6), OccurDate varchar(32), OrgID varchar(64), RelativeSerialNo varchar(64), SerialNo varchar(64));

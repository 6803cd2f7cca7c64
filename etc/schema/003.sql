-- 003_com: batch, timer, collection, bank-file and report jobs.
-- The switch and schedule row the timers and batch launchers read (PLOAN_SETUP is created in core.sql).
-- Timed-task tables polled by TimerTask, TimerTaskDSPC and BankFileTimerTask (Excute: class name or SQL).
create table if not exists TIMERTASKDRIVER (SerialNo varchar(32) primary key, TaskName varchar(200), TaskMethod varchar(10), Time_IntervalType varchar(2), Time_Interval varchar(10), Excute varchar(4000), ExcuteTime varchar(19), Email varchar(400), CongigStatus varchar(2), SavePath varchar(400), Status varchar(2), ExecuteDay varchar(10));
create table if not exists TIMERTASKDRIVERDSPC (SerialNo varchar(32) primary key, TaskName varchar(200), TaskMethod varchar(10), Time_IntervalType varchar(2), Time_Interval varchar(10), Excute varchar(4000), ExcuteTime varchar(19), Email varchar(400), CongigStatus varchar(2), SavePath varchar(400), Status varchar(2), ExecuteDay varchar(10));
create table if not exists TIMERTASKBANKFILE (SerialNo varchar(32) primary key, TaskName varchar(200), TaskMethod varchar(10), Time_IntervalType varchar(2), Time_Interval varchar(10), Excute varchar(4000), ExcuteTime varchar(19), Email varchar(400), LineID varchar(32), CongigStatus varchar(2), Status varchar(2));
-- Failed objects of batch units (BatchErrorRecord).
create table if not exists BATCH_ERROR_RECORD (ObjectNo varchar(64), ObjectType varchar(40), TargetName varchar(80), TargetDescribe varchar(200), TaskName varchar(80), TaskDescribe varchar(200), InputDate varchar(10), ErrorDescribe varchar(2000));
-- Tables of the collection, bank-file, report and monitoring jobs (columns their SQL names); tables other parts create get the 003 columns added.
alter table LOAN_BALANCE add column if not exists PayMoney decimal(24,6);
alter table LOAN_BALANCE add column if not exists NormalBalance decimal(24,6);
alter table LOANBACK_STATUS add column if not exists PayOverdueCorp decimal(24,6);
alter table LOANBACK_STATUS add column if not exists ActualOverdueCorp decimal(24,6);
alter table LOANBACK_STATUS add column if not exists PayInte decimal(24,6);
alter table LOANBACK_STATUS add column if not exists ActualInte decimal(24,6);
alter table LOANBACK_STATUS add column if not exists PayInnerInte decimal(24,6);
alter table LOANBACK_STATUS add column if not exists ActualInnerInte decimal(24,6);
alter table LOANBACK_STATUS add column if not exists PayOutInteFine decimal(24,6);
alter table LOANBACK_STATUS add column if not exists ActualOutInteFine decimal(24,6);
alter table LOANBACK_STATUS add column if not exists PayInnerInteFine decimal(24,6);
alter table LOANBACK_STATUS add column if not exists ActualInnerInteFine decimal(24,6);
alter table LOANBACK_STATUS add column if not exists PayAmount1 decimal(24,6);
alter table LOANBACK_STATUS add column if not exists ActualPayAmount1 decimal(24,6);
create table if not exists JJPOS_DEDUCT (SerialNo varchar(80), InputDate varchar(80), PutOutNo varchar(80), CustomerName varchar(80), PartnerName varchar(80), Amt decimal(24,6), ExecuteFlag varchar(80));
create table if not exists YPFDC_REPORT (SerialNo varchar(80), InputDate varchar(80), InputOrgID varchar(80), BASerialNo varchar(80), PutOutNo varchar(80), CertID varchar(80), PayOverdueCorp decimal(24,6), PayAmount1 decimal(24,6), PayInte decimal(24,6), PayOutInteFine decimal(24,6), PayInnerInteFine decimal(24,6), PayMoney decimal(24,6), DcDate varchar(80), CustomerName varchar(80), PayDate varchar(80), Days integer, NormalBalance decimal(24,6));
create table if not exists ZCYEQF_REPORT (SerialNo varchar(80), InputDate varchar(80), InputOrgID varchar(80), BASerialNo varchar(80), PutOutNo varchar(80), CertID varchar(80));
create table if not exists FILE_SZS_TRANS (Serial varchar(80), System_Code varchar(80), Batch_No varchar(80), Business_Type varchar(80), Trans_Date varchar(80), Bill_No varchar(80), Contract_No varchar(80), Apply_No varchar(80), Customer_Name varchar(80), Customer_Cert_ID varchar(80), Loan_Term integer, Need_Pay_Date varchar(80), Pay_Date varchar(80), Need_Pay_Amount decimal(24,6), Pay_Amount_Total decimal(24,6), Repay_Account_Bank varchar(80), Repay_Account varchar(80), PayOverdue_Corp decimal(24,6), PayInte decimal(24,6), Poundage_Amt varchar(80), Due_Fee varchar(80), Trans_Channel varchar(80), User_ID varchar(80), Remark varchar(400), Deduct_Status varchar(80));
create table if not exists SEND_STATUS (InputDate varchar(80), TargetName varchar(80), TaskName varchar(80), TaskDescribe varchar(80), MailFlag varchar(80), MasageFlag varchar(80));

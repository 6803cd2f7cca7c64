-- 003_com: batch, timer, collection, bank-file and report jobs.
-- The switch and schedule row the timers and batch launchers read (PLOAN_SETUP is created in core.sql).
alter table PLOAN_SETUP add column if not exists Login varchar(2);
alter table PLOAN_SETUP add column if not exists EtlDealFlag varchar(2);
alter table PLOAN_SETUP add column if not exists BatchDealFlag varchar(2);
alter table PLOAN_SETUP add column if not exists BatchBeginTime varchar(8);
alter table PLOAN_SETUP add column if not exists NextBatchExecuteDate varchar(10);
alter table PLOAN_SETUP add column if not exists DeductDealFlag varchar(2);
alter table PLOAN_SETUP add column if not exists DeductBeginTime varchar(8);
alter table PLOAN_SETUP add column if not exists NextDeductExecuteDate varchar(10);
alter table PLOAN_SETUP add column if not exists ProvideDataflag varchar(2);
alter table PLOAN_SETUP add column if not exists ProvideDatabegintime varchar(8);
alter table PLOAN_SETUP add column if not exists NextProvideDatadate varchar(10);
alter table PLOAN_SETUP add column if not exists PartnerLoanAfterFileMark varchar(2);
-- Timed-task tables polled by TimerTask, TimerTaskDSPC and BankFileTimerTask (Excute: class name or SQL).
create table if not exists TIMERTASKDRIVER (SerialNo varchar(32) primary key, TaskName varchar(200), TaskMethod varchar(10), Time_IntervalType varchar(2), Time_Interval varchar(10), Excute varchar(4000), ExcuteTime varchar(19), Email varchar(400), CongigStatus varchar(2), SavePath varchar(400), Status varchar(2), ExecuteDay varchar(10));
create table if not exists TIMERTASKDRIVERDSPC (SerialNo varchar(32) primary key, TaskName varchar(200), TaskMethod varchar(10), Time_IntervalType varchar(2), Time_Interval varchar(10), Excute varchar(4000), ExcuteTime varchar(19), Email varchar(400), CongigStatus varchar(2), SavePath varchar(400), Status varchar(2), ExecuteDay varchar(10));
create table if not exists TIMERTASKBANKFILE (SerialNo varchar(32) primary key, TaskName varchar(200), TaskMethod varchar(10), Time_IntervalType varchar(2), Time_Interval varchar(10), Excute varchar(4000), ExcuteTime varchar(19), Email varchar(400), LineID varchar(32), CongigStatus varchar(2), Status varchar(2));
-- Failed objects of batch units (BatchErrorRecord).
create table if not exists BATCH_ERROR_RECORD (ObjectNo varchar(64), ObjectType varchar(40), TargetName varchar(80), TargetDescribe varchar(200), TaskName varchar(80), TaskDescribe varchar(200), InputDate varchar(10), ErrorDescribe varchar(2000));

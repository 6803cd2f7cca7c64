-- 013-021 ECR/PIDR: segment tables the import step writes, and the staging table its task file reads.
create table if not exists ECR_CUST_BS (CustomerID varchar(40) primary key, Name varchar(200), IDType varchar(10), IDNum varchar(40),
  SessionID varchar(20), InfSurcCode varchar(40), OccurDate varchar(10), RptDateCode varchar(10), RecordFlag varchar(1), EffStatus varchar(1));
create table if not exists ECR_IMPORT_CUST_BS (CustomerID varchar(40), Name varchar(200), IDType varchar(10), IDNum varchar(40));

-- 006 impl (h006impl): tables of the ESB layer (inbound ServiceFacede, outbound ESBTransaction) and the units tested.
create table if not exists TRANSACTION_LOG (CONSUMER_SEQ_NO varchar(40), SERVICE_CODE varchar(80), TRAN_DATE varchar(20), TRAN_TIMESTAMP varchar(20), ORGID varchar(32), USERID varchar(32), ReceiveSystem varchar(20), DESCRIBE varchar(400), SEQ_NO varchar(40), BIZ_SEQ_NO varchar(40), RES_TRAN_DATE varchar(20), RES_TRAN_TIMESTAMP varchar(20), RET_STATUS varchar(10), RET_CODE varchar(40), RET_MSG varchar(400), ESB_SEQ_NO varchar(40), SERV_SEQ_NO varchar(40), CURRENTDATE varchar(10), Remark varchar(400), INPUTPARA varchar(4000), TRANSAC_LOG clob);
create table if not exists TRANS_MID_LOG (RCPM_SEQ_NO varchar(40), BIZ_SEQ_NO varchar(40), USERID varchar(32), SERVICE_CODE varchar(80), SERVICE_SENCE varchar(20), TRANS_DATE varchar(20), RET_MSG varchar(400), CONSUMER_SEQ_NO varchar(40));
create sequence if not exists SEQ_ESB_ID;
create sequence if not exists SEQ_SDB_ID;
create table if not exists IND_INFO (CustomerID varchar(32) primary key, FullName varchar(80), Sex varchar(10), CertType varchar(10), CertID varchar(40), Birthday varchar(10), MobileTelephone varchar(32));
create table if not exists CUSTOMER_INFO (CustomerID varchar(32) primary key, CustomerName varchar(80), CustomerType varchar(10), CertType varchar(10), CertID varchar(40), MFCustomerID varchar(32));
create table if not exists ENTRY_ARRAY_400 (Seq_No varchar(40), BankFlag varchar(10), ENTRY_SERIAL_NO varchar(10), CCY varchar(10), DR_CR_FLAG varchar(2), RED_FLAG varchar(2), CARD_OR_ACCT_NO varchar(40), TRAN_AMT varchar(24), REMARK1 varchar(200), TRAN_DATE varchar(10), ENTRY_NUM varchar(10), TRAN_ORG varchar(32), REMARK2 varchar(200), KH varchar(2));
create table if not exists BUSINESS_CONTRACT (SerialNo varchar(40) primary key);
alter table BUSINESS_CONTRACT add column if not exists CustomerID varchar(32);
alter table BUSINESS_CONTRACT add column if not exists BusinessType varchar(32);
create table if not exists TRANS_RELATIVE (SerialNo varchar(40), TransID varchar(32), ObjectNo varchar(40), ObjectType varchar(40), RelativeSerialNo varchar(200));
create table if not exists GJJ_TRANSACTION_LOG (CONSUMER_SEQ_NO varchar(40), TransSerialNo varchar(40));
-- Oracle's TO_NUMBER(text), which H2 lacks (TransAccountEntryArray orders the entries by it)
create alias if not exists TO_NUMBER as $$ java.math.BigDecimal toNumber(String s) { return s == null || s.trim().length() == 0 ? null : new java.math.BigDecimal(s.trim()); } $$;

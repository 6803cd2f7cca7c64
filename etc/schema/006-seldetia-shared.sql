-- 006_com com.seldetia (h006sel): columns of tables other parts also define. Run last (init.sql), so each part's own
-- create comes first; here a table is created only if no part did, and the columns the 006 seldetia SQL names are added
-- where missing (DSPM_ADD_COLUMN, defined in 006-seldetia.sql).
create table if not exists CUSTOMER_INFO (CustomerID varchar(64) primary key);
call DSPM_ADD_COLUMN('CUSTOMER_INFO', 'CustomerName', 'varchar(200)');
call DSPM_ADD_COLUMN('CUSTOMER_INFO', 'CustomerType', 'varchar(10)');
call DSPM_ADD_COLUMN('CUSTOMER_INFO', 'DspcCustomerType', 'varchar(10)');
call DSPM_ADD_COLUMN('CUSTOMER_INFO', 'CertType', 'varchar(10)');
call DSPM_ADD_COLUMN('CUSTOMER_INFO', 'CertID', 'varchar(64)');
call DSPM_ADD_COLUMN('CUSTOMER_INFO', 'InputUserID', 'varchar(32)');
call DSPM_ADD_COLUMN('CUSTOMER_INFO', 'InputOrgID', 'varchar(32)');
call DSPM_ADD_COLUMN('CUSTOMER_INFO', 'InputDate', 'varchar(32)');
call DSPM_ADD_COLUMN('CUSTOMER_INFO', 'Channel', 'varchar(32)');
create table if not exists IND_INFO (CustomerID varchar(64) primary key);
call DSPM_ADD_COLUMN('IND_INFO', 'FullName', 'varchar(200)');
call DSPM_ADD_COLUMN('IND_INFO', 'Sex', 'varchar(10)');
call DSPM_ADD_COLUMN('IND_INFO', 'Birthday', 'varchar(20)');
call DSPM_ADD_COLUMN('IND_INFO', 'CertType', 'varchar(10)');
call DSPM_ADD_COLUMN('IND_INFO', 'CertID', 'varchar(64)');
call DSPM_ADD_COLUMN('IND_INFO', 'FamilyAdd', 'varchar(400)');
call DSPM_ADD_COLUMN('IND_INFO', 'NativeAdd', 'varchar(400)');
call DSPM_ADD_COLUMN('IND_INFO', 'InputUserID', 'varchar(32)');
call DSPM_ADD_COLUMN('IND_INFO', 'InputDate', 'varchar(32)');
call DSPM_ADD_COLUMN('IND_INFO', 'CertificateDueDate', 'varchar(20)');
call DSPM_ADD_COLUMN('IND_INFO', 'MobileTelephone', 'varchar(32)');
create table if not exists BUSINESS_APPLY (SerialNo varchar(64) primary key);
call DSPM_ADD_COLUMN('BUSINESS_APPLY', 'CustomerID', 'varchar(64)');
call DSPM_ADD_COLUMN('BUSINESS_APPLY', 'ApproveResult', 'varchar(10)');
create table if not exists BUSINESS_TYPE (TypeNo varchar(32) primary key);
call DSPM_ADD_COLUMN('BUSINESS_TYPE', 'TypeName', 'varchar(200)');
call DSPM_ADD_COLUMN('BUSINESS_TYPE', 'SortNo', 'varchar(32)');
call DSPM_ADD_COLUMN('BUSINESS_TYPE', 'IsInUse', 'varchar(10)');
create table if not exists BUSINESS_PUTOUT (SerialNo varchar(40) primary key);
call DSPM_ADD_COLUMN('BUSINESS_PUTOUT', 'CustomerName', 'varchar(200)');
call DSPM_ADD_COLUMN('BUSINESS_PUTOUT', 'UplSerialNo', 'varchar(64)');
create table if not exists BUSINESS_CONTRACT (SerialNo varchar(40) primary key);
call DSPM_ADD_COLUMN('BUSINESS_CONTRACT', 'RelativeSerialNo', 'varchar(64)');
-- channel earnings report (WechatInterfaceServlet DSPM00004): forms, task-will records and putouts of a channel
call DSPM_ADD_COLUMN('BUSINESS_PUTOUT', 'ApplySerialNo', 'varchar(64)');
call DSPM_ADD_COLUMN('BUSINESS_PUTOUT', 'DCStatus', 'varchar(10)');
call DSPM_ADD_COLUMN('BUSINESS_PUTOUT', 'BusinessSum', 'decimal(24,2)');
call DSPM_ADD_COLUMN('BUSINESS_PUTOUT', 'PutoutDate', 'varchar(32)');
call DSPM_ADD_COLUMN('BUSINESS_PUTOUT', 'BusinessType', 'varchar(32)');
call DSPM_ADD_COLUMN('BUSINESS_PUTOUT', 'CustomerID', 'varchar(64)');
call DSPM_ADD_COLUMN('BUSINESS_APPLY', 'BusinessSum', 'decimal(24,2)');
call DSPM_ADD_COLUMN('BUSINESS_APPLY', 'BusinessType', 'varchar(32)');

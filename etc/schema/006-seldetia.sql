-- 006_com com.seldetia / com.pingan / test: tables of the channel API, servlet gateways and bank-link imports (columns of tables other parts also define: 006-seldetia-shared.sql)
-- adds a column only where it is missing (a plain ALTER would lock the table at every connection, even as a no-op)
create alias if not exists DSPM_ADD_COLUMN as $$ void f(java.sql.Connection c, String t, String col, String type) throws java.sql.SQLException { try (java.sql.PreparedStatement p = c.prepareStatement("select count(*) from INFORMATION_SCHEMA.COLUMNS where TABLE_NAME = upper(?) and COLUMN_NAME = upper(?)")) { p.setString(1, t); p.setString(2, col); java.sql.ResultSet r = p.executeQuery(); r.next(); if (r.getInt(1) == 0) try (java.sql.Statement st = c.createStatement()) { st.execute("alter table " + t + " add column " + col + " " + type); } } } $$;
call DSPM_ADD_COLUMN('USER_INFO', 'Password', 'varchar(64)');
create table if not exists DLNK_LOANBILL (SerialNo varchar(64) primary key, Trans_ID varchar(64), Trans_Date varchar(10), Customer_Name varchar(200), Customer_CertID varchar(64), Apply_No varchar(64), Contract_Serial varchar(64), UplSerial_No varchar(64), Bill_No varchar(64), Loan_Term varchar(10), Approve_Loan_State varchar(10), Reason_Code varchar(20), Loan_Amount decimal(24,6), Consult_Fee_Collected decimal(24,6), Loan_Channel_Code varchar(64), Input_Date varchar(10), Input_DateTime varchar(20), Update_Flag varchar(2), Deal_Status varchar(2), Error_Status varchar(4), Remark varchar(400));
create table if not exists DLNK_PAYMENTPLAN (SerialNo varchar(80) primary key, Trans_ID varchar(64), Bill_No varchar(64), Pay_Term int, Contract_Serial varchar(64), Apply_No varchar(64), UplSerial_No varchar(64), Customer_Name varchar(200), Customer_CertID varchar(64), Loan_Channel_Code varchar(64), Pay_Date varchar(10), Pay_Amount decimal(24,6), Due_Loan_Amount decimal(24,6), Due_Loan_Interest decimal(24,6), Manage_Fee_Amount decimal(24,6), Loan_Amount_Rest decimal(24,6), Loan_Amount_Total decimal(24,6), Interest_Rate_Monthly decimal(24,8), Repay_Mode varchar(20), Loan_Star_Date varchar(10), Loan_Expire_Date varchar(10), Remark varchar(400), Deal_Status varchar(2), Error_Status varchar(4), Update_Flag varchar(2), Input_DateTime varchar(20), Update_DateTime varchar(20), Update_User_ID varchar(32));
-- the business date (DBFunction.getBusinessDate / SystemConfig read the first row), the same date as are.xml bizDate
insert into PLOAN_SETUP (CurDeductDate, LastDeductDate, BatchFlag) select '2026/12/14', '2026/12/13', '0' from dual where not exists (select 1 from PLOAN_SETUP);
-- applicant intake (/informationCheck): check log, customer, in-progress checks
create table if not exists SALE_MANAGER (SerialNo varchar(64), UUID varchar(64), Phone varchar(32), CusName varchar(200));
create table if not exists AHEADWILL_INFO (SerialNo varchar(64) primary key, CustomerName varchar(200), CertID varchar(64), MobileTelephone varchar(32), Flag varchar(10), AuthorReason varchar(10), RelativeLoanSerialNo varchar(64), DspcRelativeSerialNo varchar(64), BusinessType varchar(32), InputOrgID varchar(32), SalesManager varchar(32), SalesManagerID varchar(64), Channel varchar(32), IsDspc varchar(2), InputDate varchar(32));
create table if not exists INFO_CHECK_LOG (SerialNo varchar(64) primary key, CheckUserID varchar(32), UserName varchar(200), CertID varchar(64), InputUser varchar(32), InputTime varchar(32), UpdateUser varchar(32), UpdateTime varchar(32), Channel varchar(32), ChannelCode varchar(32), CreditOrgID varchar(32), ExpiringDate varchar(32), InterviewCenter varchar(200));
create table if not exists INFO_CHECK_LOG_HIS (SerialNo varchar(64) primary key, CheckUserID varchar(32), UserName varchar(200), CertID varchar(64), InputUser varchar(32), InputTime varchar(32), UpdateUser varchar(32), UpdateTime varchar(32), Channel varchar(32), ChannelCode varchar(32), CreditOrgID varchar(32), ExpiringDate varchar(32), InterviewCenter varchar(200));
create table if not exists APPLY_LOAN_INFO (SerialNo varchar(64) primary key, CustomerID varchar(64), InputTime varchar(32), LoanStatus varchar(10));
create table if not exists TASKWILL_INFO (SerialNo varchar(64) primary key, CustomerName varchar(200), CertID varchar(64), MobileTelephone varchar(32), Channel varchar(32), BusinessType varchar(32), ExecResult varchar(10), RelationApply varchar(64), OccruDate varchar(32), RelativeSerialNo varchar(64), OldRelativeSerialNo varchar(64));
-- decision-engine client (CallDSDEUtils): calls queued for the engine, stored decisions
create table if not exists FICOFIAL_MSG_INFO (SerialNo varchar(64) primary key, ApplySerialNo varchar(64), RelativeSerialNo varchar(64), RetryCount varchar(10), Flag varchar(10), IsFail varchar(10), CallBack varchar(400), EngineNode varchar(32), InputTime varchar(32));
create table if not exists DECISIONRESPONSE (SerialNo varchar(64), ApplySerialNo varchar(64), EngineNode varchar(32), IsRecent varchar(2), DecisionResult clob);
-- the database's name-lookup functions the queries call (getItemName(codeNo, itemNo), getOrgName, getUserName, getBusinessName)
create alias if not exists GETITEMNAME as $$ String f(java.sql.Connection c, String codeNo, String itemNo) throws java.sql.SQLException { try (java.sql.PreparedStatement p = c.prepareStatement("select ItemName from CODE_LIBRARY where CodeNo = ? and ItemNo = ?")) { p.setString(1, codeNo); p.setString(2, itemNo); java.sql.ResultSet r = p.executeQuery(); return r.next() ? r.getString(1) : null; } } $$;
create alias if not exists GETORGNAME as $$ String f(java.sql.Connection c, String id) throws java.sql.SQLException { try (java.sql.PreparedStatement p = c.prepareStatement("select OrgName from ORG_INFO where OrgID = ?")) { p.setString(1, id); java.sql.ResultSet r = p.executeQuery(); return r.next() ? r.getString(1) : null; } } $$;
create alias if not exists GETUSERNAME as $$ String f(java.sql.Connection c, String id) throws java.sql.SQLException { try (java.sql.PreparedStatement p = c.prepareStatement("select UserName from USER_INFO where UserID = ?")) { p.setString(1, id); java.sql.ResultSet r = p.executeQuery(); return r.next() ? r.getString(1) : null; } } $$;
create alias if not exists GETBUSINESSNAME as $$ String f(java.sql.Connection c, String id) throws java.sql.SQLException { try (java.sql.PreparedStatement p = c.prepareStatement("select TypeName from BUSINESS_TYPE where TypeNo = ?")) { p.setString(1, id); java.sql.ResultSet r = p.executeQuery(); return r.next() ? r.getString(1) : null; } } $$;
-- messenger status queries (/queryPatch): the supplement problems of an application
create table if not exists CHECK_DATA (CheckNo varchar(64) primary key, ObjectNo varchar(64), CheckTitle varchar(32), CheckContent varchar(2000));
-- Excel imports (dspc/Excel): branch and team lending plans
create table if not exists COMPANY_PLAN_INFO (SerialNo varchar(64) primary key, Month varchar(10), OrgID varchar(32), BusinessSum decimal(24,2));
create table if not exists TEAM_PLAN_INFO (SerialNo varchar(64) primary key, Month varchar(10), OrgID varchar(32), BusinessSum decimal(24,2), SaleTeamID varchar(32), Flag varchar(10));
-- SMS sent for the channel (/sendSMS)
create table if not exists MESSAGE_INFO_DSPC (SerialNo varchar(64) primary key, InputDate varchar(10), CustomerName varchar(200), MobileTelePhone varchar(32), SendMassases varchar(2000), SurplusMassage varchar(200), SucFlag varchar(2), SendTime varchar(32), Attribute4 varchar(64));
-- image upload (/imageUpload): the pages of an application; the image root is read from CODE_LIBRARY CopyOfImageFileDSPC (Attribute3, under '/')
create table if not exists ECM_PAGE (SerialNo varchar(64) primary key, ObjectType varchar(32), ObjectNo varchar(64), TypeNo varchar(32), DocumentID varchar(400), PageNum varchar(10), ModifyTime varchar(32), ImageInfo varchar(400), OperateUser varchar(32), OperateOrg varchar(32), Remark varchar(400), SubTypeNo varchar(32), SortNo varchar(10));
insert into CODE_LIBRARY (CodeNo, ItemNo, ItemName, IsInUse, Attribute3) select 'CopyOfImageFileDSPC', '01', 'DSPC image root', '1', 'tmp/DSPM/ImageFileDSPC' from dual where not exists (select 1 from CODE_LIBRARY where CodeNo = 'CopyOfImageFileDSPC');
-- loan status moves from the channel (/loanStatusChange) and the notices they queue for DISP
call DSPM_ADD_COLUMN('APPLY_LOAN_INFO', 'UpdateTime', 'varchar(32)');
call DSPM_ADD_COLUMN('APPLY_LOAN_INFO', 'SignDate', 'varchar(32)');
call DSPM_ADD_COLUMN('APPLY_LOAN_INFO', 'IsSign', 'varchar(2)');
call DSPM_ADD_COLUMN('APPLY_LOAN_INFO', 'ApplyAmount', 'varchar(32)');
call DSPM_ADD_COLUMN('APPLY_LOAN_INFO', 'ApproveAmount', 'varchar(32)');
call DSPM_ADD_COLUMN('APPLY_LOAN_INFO', 'ApproveDate', 'varchar(32)');
call DSPM_ADD_COLUMN('APPLY_LOAN_INFO', 'ApproveResult', 'varchar(32)');
call DSPM_ADD_COLUMN('APPLY_LOAN_INFO', 'ApproveBusinessType', 'varchar(32)');
call DSPM_ADD_COLUMN('APPLY_LOAN_INFO', 'ApproveLoanTerm', 'varchar(32)');
call DSPM_ADD_COLUMN('APPLY_LOAN_INFO', 'PutoutAmount', 'decimal(24,2)');
call DSPM_ADD_COLUMN('APPLY_LOAN_INFO', 'PutoutDate', 'varchar(32)');
call DSPM_ADD_COLUMN('APPLY_LOAN_INFO', 'LoanTerm', 'varchar(32)');
call DSPM_ADD_COLUMN('APPLY_LOAN_INFO', 'IsVerify', 'varchar(2)');
call DSPM_ADD_COLUMN('APPLY_LOAN_INFO', 'UserID', 'varchar(32)');
call DSPM_ADD_COLUMN('APPLY_LOAN_INFO', 'ChannelCode', 'varchar(32)');
call DSPM_ADD_COLUMN('APPLY_LOAN_INFO', 'ProductPre', 'varchar(2)');
create table if not exists LOAN_STATUS_CHANGE (SerialNo varchar(64) primary key, ApplySerialNo varchar(64), LoanStatus varchar(10), Detail varchar(400), InputUser varchar(32), InputTime varchar(32), UpdateUser varchar(32), UpdateTime varchar(32), RealInputTime varchar(32));

-- 006_com com.seldetia / com.pingan / test: tables of the channel API, servlet gateways and bank-link imports (their columns in tables several parts use: shared.sql)
-- the business date (DBFunction.getBusinessDate / SystemConfig read the first row), the same date as are.xml bizDate
insert into PLOAN_SETUP (CurDeductDate, LastDeductDate, BatchFlag) select '2026/12/14', '2026/12/13', '0' from dual where not exists (select 1 from PLOAN_SETUP);
-- applicant intake (/informationCheck): check log, customer, in-progress checks
-- decision-engine client (CallDSDEUtils): calls queued for the engine, stored decisions
-- the database's name-lookup functions the queries call (getItemName(codeNo, itemNo), getOrgName, getUserName, getBusinessName)
create alias if not exists GETITEMNAME as $$ String f(java.sql.Connection c, String codeNo, String itemNo) throws java.sql.SQLException { try (java.sql.PreparedStatement p = c.prepareStatement("select ItemName from CODE_LIBRARY where CodeNo = ? and ItemNo = ?")) { p.setString(1, codeNo); p.setString(2, itemNo); java.sql.ResultSet r = p.executeQuery(); return r.next() ? r.getString(1) : null; } } $$;
create alias if not exists GETORGNAME as $$ String f(java.sql.Connection c, String id) throws java.sql.SQLException { try (java.sql.PreparedStatement p = c.prepareStatement("select OrgName from ORG_INFO where OrgID = ?")) { p.setString(1, id); java.sql.ResultSet r = p.executeQuery(); return r.next() ? r.getString(1) : null; } } $$;
create alias if not exists GETUSERNAME as $$ String f(java.sql.Connection c, String id) throws java.sql.SQLException { try (java.sql.PreparedStatement p = c.prepareStatement("select UserName from USER_INFO where UserID = ?")) { p.setString(1, id); java.sql.ResultSet r = p.executeQuery(); return r.next() ? r.getString(1) : null; } } $$;
create alias if not exists GETBUSINESSNAME as $$ String f(java.sql.Connection c, String id) throws java.sql.SQLException { try (java.sql.PreparedStatement p = c.prepareStatement("select TypeName from BUSINESS_TYPE where TypeNo = ?")) { p.setString(1, id); java.sql.ResultSet r = p.executeQuery(); return r.next() ? r.getString(1) : null; } } $$;
-- issue 17 item 5: the other functions the code's SQL calls, compiled in the stand-in com.velvora.are.DatabaseFunctions (each with its reading there; the README, Oracle forms, names those no caller tells)
create alias if not exists GETBASERATE for 'com.velvora.are.DatabaseFunctions.getBaseRate';
create alias if not exists GETERATE for 'com.velvora.are.DatabaseFunctions.getERate';
create alias if not exists GETERATEAMOUNT for 'com.velvora.are.DatabaseFunctions.getERateAmount';
create alias if not exists MONTHS_BETWEEN for 'com.velvora.are.DatabaseFunctions.monthsBetween';
create alias if not exists GETITEMALLNAME for 'com.velvora.are.DatabaseFunctions.getItemAllName';
create alias if not exists GETITEMALLAREACODENAME for 'com.velvora.are.DatabaseFunctions.getItemAllAreaCodeName';
create alias if not exists GETTRANSCODE for 'com.velvora.are.DatabaseFunctions.getTransCode';
create alias if not exists GETCODEFORTRADE for 'com.velvora.are.DatabaseFunctions.getCodeForTrade';
create alias if not exists GETCODEFORTRADERETURN for 'com.velvora.are.DatabaseFunctions.getCodeForTradeReturn';
create alias if not exists GETFLOWSTATUS for 'com.velvora.are.DatabaseFunctions.getFlowStatus';
create alias if not exists GETPHASENAME for 'com.velvora.are.DatabaseFunctions.getPhaseName';
create alias if not exists GETSELLERPHONE for 'com.velvora.are.DatabaseFunctions.getSellerPhone';
create alias if not exists GETSUBJECTNAME for 'com.velvora.are.DatabaseFunctions.getSubjectName';
create alias if not exists GETFLOWNAME for 'com.velvora.are.DatabaseFunctions.getFlowName';
create alias if not exists GETCUSTOMERNAME for 'com.velvora.are.DatabaseFunctions.getCustomerName';
create alias if not exists GETROLENAME for 'com.velvora.are.DatabaseFunctions.getRoleName';
create alias if not exists GETCERTTYPENAME for 'com.velvora.are.DatabaseFunctions.getCertTypeName';
create alias if not exists GETCERTNAME for 'com.velvora.are.DatabaseFunctions.getCertTypeName';
create alias if not exists GETSELLCORPNAME for 'com.velvora.are.DatabaseFunctions.getSellCorpName';
create alias if not exists GETCUSTOMERPHONE for 'com.velvora.are.DatabaseFunctions.getCustomerPhone';
create alias if not exists GETUSERORGID for 'com.velvora.are.DatabaseFunctions.getUserOrgID';
create alias if not exists GETUSERORGNAME for 'com.velvora.are.DatabaseFunctions.getUserOrgName';
create alias if not exists GETSIGNCENTERADDRESS for 'com.velvora.are.DatabaseFunctions.getSignCenterAddress';
create alias if not exists GETMAINFRAMEORGID for 'com.velvora.are.DatabaseFunctions.getMainFrameOrgID';
create alias if not exists GETCLTYPENAME for 'com.velvora.are.DatabaseFunctions.getClTypeName';
create alias if not exists ISNULL for 'com.velvora.are.DatabaseFunctions.isNull';
-- messenger status queries (/queryPatch): the supplement problems of an application
-- Excel imports (dspc/Excel): branch and team lending plans
-- SMS sent for the channel (/sendSMS)
-- image upload (/imageUpload): the pages of an application; the image root is read from CODE_LIBRARY CopyOfImageFileDSPC (Attribute3, under '/')
insert into CODE_LIBRARY (CodeNo, ItemNo, ItemName, IsInUse, Attribute3) select 'CopyOfImageFileDSPC', '01', 'DSPC image root', '1', 'tmp/DSPM/ImageFileDSPC' from dual where not exists (select 1 from CODE_LIBRARY where CodeNo = 'CopyOfImageFileDSPC');
-- loan status moves from the channel (/loanStatusChange) and the notices they queue for DISP
-- partner-app profile creation (/createDSPMProfile): limit state of a partner line per branch; seller names (SALE_MANAGER.SerialNo is the seller id the applications' OperateUserID/BusinessAssistant hold)
create alias if not exists GETSELLERNAME as $$ String f(java.sql.Connection c, String id) throws java.sql.SQLException { try (java.sql.PreparedStatement p = c.prepareStatement("select CusName from SALE_MANAGER where SerialNo = ?")) { p.setString(1, id); java.sql.ResultSet r = p.executeQuery(); return r.next() ? r.getString(1) : null; } } $$;
-- credit reports from the scoring platform (/DSPM_Report_002): reports taken, reports the platform could not parse
-- issue 22: partner accounting modes that the put-out booking reads (LoanAccountWrite, through SyncLoanBill)
create table if not exists TRANSMODLE_CONFIG (LineID varchar(64), BusinessType varchar(40), CLTypeName varchar(400), OrgID varchar(32), TopBusinessType varchar(40), TransFlag varchar(40));
-- issue 22: pending-loan send settings of a partner line per branch (PendingLoanSendMail; RecommendSealFlag 'Y': the recommendation letter is written and sealed)
create table if not exists PENDINGLOANMAIL_CONFIG (SerialNo varchar(64), BelongOrg varchar(32), LineID varchar(64), PartnerName varchar(200), Recipient varchar(400), Sender varchar(200), Copied varchar(400), SenderPassWord varchar(200), RecommendSealFlag varchar(2));

-- 008_app / 009_awe: tables of the console areas and showcase pages, with the columns their JBO-QL and code name.
-- No per-connection ALTERs: an ALTER waits for the table lock of any open transaction (INIT runs at each connection).
-- Tables other parts use too (users, organisations, roles, display-template catalog and columns, ...) are in shared.sql.
create table if not exists BOARD_LIST (BoardNo varchar(32) primary key, BoardTitle varchar(400), BoardDesc varchar(2000), DocNo varchar(32), IsNew varchar(10), IsEject varchar(10), IsPublish varchar(10), ShowToRoles varchar(400), InputDate varchar(20));
create table if not exists DATAOBJECT_COL_VALIDATE (SerialNo varchar(40) primary key, DoNo varchar(64), ColName varchar(64), ValidClass varchar(200), ErrorMsg varchar(400));
create table if not exists DATAOBJECT_EVENT (DoNo varchar(64), EventNo varchar(32), EventName varchar(200), EventClass varchar(200), EventScript varchar(2000), primary key (DoNo, EventNo));
create table if not exists DATAOBJECT_FUNCTION (DoNo varchar(64), FunctionNo varchar(32), FunctionName varchar(200), FunctionScript varchar(2000), primary key (DoNo, FunctionNo));
create table if not exists DATAOBJECT_GROUP (DoNo varchar(64), GroupID varchar(32), GroupName varchar(200), SortNo varchar(32), primary key (DoNo, GroupID));
create table if not exists AWE_BIZ_FILE (FileNo varchar(32) primary key, FileName varchar(400), FileDesc varchar(400), Params varchar(4000), IsTemp varchar(10));
create table if not exists AWE_DICT_ERRMSG (MsgType varchar(32), MsgNo varchar(32), MsgText varchar(400), MsgDescribe varchar(2000), Remark varchar(400), primary key (MsgType, MsgNo));
create table if not exists AWE_FUNCTION_URL (SerialNo varchar(32) primary key, URL varchar(400), URLName varchar(200), Remark varchar(400));
create table if not exists AWE_MENU_INFO (MenuID varchar(32) primary key, MenuName varchar(200), SortNo varchar(32), URL varchar(400), Params varchar(400), IsInUse varchar(10), Remark varchar(400),
  STATUS varchar(40));
create table if not exists AWE_ROLE_INFO (RoleID varchar(32) primary key, RoleName varchar(200), RoleStatus varchar(10), RoleAttribute varchar(200), RoleDescribe varchar(400), SortNo varchar(32));
create table if not exists AWE_ROLE_MENU (RoleID varchar(32), MenuID varchar(32), primary key (RoleID, MenuID));
create table if not exists AWE_ROLE_RIGHT (RoleID varchar(32), RightType varchar(20), RightNo varchar(64), primary key (RoleID, RightType, RightNo));
create table if not exists AWE_ROLE_URL (URL varchar(400), RoleID varchar(32), primary key (URL, RoleID));
create table if not exists CLASS_CATALOG (ClassName varchar(200) primary key, ClassDescribe varchar(400), InputOrg varchar(32), InputUser varchar(32), InputTime varchar(20), UpdateUser varchar(32), UpdateTime varchar(20));
create table if not exists CODE_CATALOG (CodeNo varchar(64) primary key, CodeName varchar(200), SortNo varchar(32), CodeTypeOne varchar(80), CodeTypeTwo varchar(80), CodeDescribe varchar(400), InputUser varchar(32), InputTime varchar(20), UpdateUser varchar(32), UpdateTime varchar(20), Remark varchar(400));
create table if not exists CORPORATION_INFO (CorpOrgID varchar(32) primary key, CorpName varchar(200), OrgID varchar(32), UserID varchar(32), InputDate varchar(20), Remark varchar(400));
create table if not exists CUSTOMER_RELATIVE (CustomerID varchar(32), RelativeID varchar(32), Relationship varchar(20), CustomerName varchar(200), EffStatus varchar(10),
  CertID varchar(64), CertType varchar(40), CurrencyType varchar(40), Describe varchar(4000), Duty varchar(400), FictitiousPerson varchar(400), InputDate varchar(32), InputOrgID varchar(64), InputUserID varchar(64), InvestDate varchar(32), InvestmentProp varchar(400), InvestmentSum decimal(24,6), ObjectNo varchar(64), ObjectType varchar(40), OughtSum decimal(24,6), Remark varchar(4000), SerialNo varchar(64), StockcertNo varchar(64), Telephone varchar(64), UpdateDate varchar(32), Whethen1 varchar(400), Whethen2 varchar(400), Whethen3 varchar(400), Whethen4 varchar(400), Whethen5 varchar(400),
  FullName varchar(200), Relation varchar(40),
  CREATED_BY varchar(400), MOBILE_PHONE varchar(64), MOBILE_PHONE1 varchar(400), RELATIVETYPE varchar(40), TELPHONE varchar(64), UPDATED_BY varchar(400)
, SEX varchar(400)
, BIRTHDAY varchar(400)
, COUNTRY varchar(400)
, WORKCORP decimal(24,6)
, WORKADD varchar(400)
, WORKTEL varchar(400)
, ENGAGETERM integer
, HOLDSTOCK varchar(400)
, CERTDATE varchar(400)
, CERTORG varchar(400)
, CERTADD varchar(400)
, MONTHINCOME decimal(24,6)
, primary key (CustomerID, RelativeID));
create table if not exists DOC_LIBRARY (DocNo varchar(32) primary key, DocTitle varchar(400), DocType varchar(20), UserID varchar(32), OrgID varchar(32), InputTime varchar(20), UpdateTime varchar(20), Remark varchar(400));
create table if not exists DOC_ATTACHMENT (DocNo varchar(32), AttachmentNo varchar(32), FileName varchar(400), ContentType varchar(200), ContentLength decimal(24,0), FullPath varchar(800), FilePath varchar(800), BeginTime varchar(20), EndTime varchar(20), InputUser varchar(32), InputOrg varchar(32)
, BFTSPATH varchar(400)
, primary key (DocNo, AttachmentNo));
create table if not exists DOC_RELATIVE (DocNo varchar(32), ObjectType varchar(32), ObjectNo varchar(32), primary key (DocNo, ObjectType, ObjectNo));
create table if not exists EVALUATE_CATALOG (ModelNo varchar(32) primary key, ModelName varchar(200), ModelType varchar(20), ModelDescribe varchar(400), Status varchar(10), Remark varchar(400));
create table if not exists EVALUATE_MODEL (ModelNo varchar(32), ItemNo varchar(32), ItemName varchar(200), ItemDescribe varchar(400), SortNo varchar(32), GroupNo varchar(32), ConditionNo varchar(32), IsInUse varchar(10), primary key (ModelNo, ItemNo));
create table if not exists CLASSIFY_CATALOG (ModelNo varchar(32) primary key, ModelName varchar(200), ModelType varchar(20), ModelDescribe varchar(400), Status varchar(10), Remark varchar(400));
create table if not exists CLASSIFY_MODEL (ModelNo varchar(32), ItemNo varchar(32), ItemName varchar(200), ItemDescribe varchar(400), SortNo varchar(32), IsInUse varchar(10),
  GroupNo varchar(32), ConditionNo varchar(32), Status varchar(40), primary key (ModelNo, ItemNo));
create table if not exists EXAMPLE_INFO (ExampleID varchar(32) primary key, ExampleName varchar(200), ParentExampleID varchar(32), ApplySum decimal(24,6), SortNo varchar(32), InputDate varchar(20),
  CUSTOMERID varchar(64), CUSTOMERNAME varchar(400));
create table if not exists FINANCE_ITEM (ItemNo varchar(32) primary key, ItemName varchar(200), ItemType varchar(20), SortNo varchar(32), Remark varchar(400));
create table if not exists FORMATDOC_TYPE (TypeNo varchar(32) primary key, TypeTitle varchar(200), SortNo varchar(32), Attribute1 varchar(200), DocID varchar(32), DirID varchar(32), OrgID varchar(32), SerialNo varchar(32));
create table if not exists FORMATDOC_CATALOG (DocID varchar(32) primary key, DocName varchar(200), DocType varchar(32), OrgID varchar(32), UserID varchar(32), InputDate varchar(20), UpdateDate varchar(20), Remark varchar(400),
  StartDate varchar(32), EndDate varchar(32));
create table if not exists FORMATDOC_DEF (DocID varchar(32), DirID varchar(32), DirName varchar(200), JspFileName varchar(400), HtmlFileName varchar(400), DefaultModelPackageName varchar(200), EditStatus varchar(10), ArrangeAttr varchar(20), CircleAttr varchar(20), Attribute1 varchar(200), Attribute2 varchar(200), OrgID varchar(32), UserID varchar(32), InputDate varchar(20), UpdateDate varchar(20),
  DocType varchar(40), EndDate varchar(32), StartDate varchar(32), primary key (DocID, DirID));
create table if not exists FORMATDOC_PARA (OrgID varchar(32), DocID varchar(32), DefaultValue varchar(400), DocName varchar(200), Attribute2 varchar(200), InputUser varchar(32), InputTime varchar(20), UpdateUser varchar(32), UpdateDate varchar(20), Remark varchar(400), primary key (OrgID, DocID));
create table if not exists FORMATDOC_NAME_MAP (SerialNo varchar(40) primary key, DocID varchar(32), DirID varchar(32), FieldName varchar(64), FieldDesc varchar(4000));
create table if not exists FORMATDOC_RECORD (SerialNo varchar(32) primary key, ObjectType varchar(32), ObjectNo varchar(32), DocID varchar(32), OrgID varchar(32), UserID varchar(32), InputDate varchar(20), UpdateDate varchar(20), OfflineVersion decimal(10,0), NeedFlag varchar(10),
  CustomerID varchar(64), CustomerName varchar(400), EffStatus varchar(40), FlowNo varchar(64), PhaseName varchar(400), PhaseNo varchar(64), Relationship varchar(400), RelativeID varchar(64));
create table if not exists FORMATDOC_DATA (SerialNo varchar(32) primary key, RelativeSerialNo varchar(32), TreeNo varchar(64), DocID varchar(32), DirID varchar(32), DirName varchar(200), ContentLength decimal(24,0), OrgID varchar(32), UserID varchar(32), InputDate varchar(20), UpdateDate varchar(20));
create table if not exists OBJECTTYPE_RELA (ObjectType varchar(32), RelationShip varchar(32), RelationName varchar(200), RelaObjectType varchar(32), primary key (ObjectType, RelationShip));
create table if not exists OBJECT_ATTRIBUTE (ObjectType varchar(32), AttributeID varchar(64), AttributeName varchar(200), AttributeType varchar(20), primary key (ObjectType, AttributeID));
create table if not exists REPORT_CATALOG (ModelNo varchar(32) primary key, ModelName varchar(200), ModelType varchar(20), ModelDescribe varchar(400), ModelAbbr varchar(80), DisplayMethod varchar(20), Remark varchar(400));
create table if not exists REPORT_MODEL (ModelNo varchar(32), RowNo varchar(32), RowName varchar(200), RowSubject varchar(32), DisplayOrder varchar(32), Col1Def varchar(2000), Col2Def varchar(2000), FormulaExp1 varchar(4000), FormulaExp2 varchar(4000), StandardValue varchar(40),
  Col3Def varchar(400), Col4Def varchar(400),
  RowDimType varchar(40), RowAttribute varchar(400), primary key (ModelNo, RowNo));
create table if not exists REPORT_RECORD (ReportNo varchar(32) primary key, ObjectType varchar(32), ObjectNo varchar(32), ReportDate varchar(20), ReportScope varchar(20), ModelNo varchar(32), ReportName varchar(200), DisplayMethod varchar(20), OrgID varchar(32), UserID varchar(32), InputTime varchar(20),
  UpdateTime varchar(32));
create table if not exists REPORT_DATA (ReportNo varchar(32), RowNo varchar(32), RowName varchar(200), RowSubject varchar(32), DisplayOrder varchar(32), Col1Value decimal(24,6), Col2Value decimal(24,6), StandardValue decimal(24,6),
  Col3Value decimal(24,6), Col4Value decimal(24,6), DealTime varchar(32),
  RowDimType varchar(40), RowAttribute varchar(400), primary key (ReportNo, RowNo));
create table if not exists SCENARIO_CATALOG (ScenarioID varchar(32) primary key, ScenarioName varchar(200), ScenarioDescribe varchar(400), IsInUse varchar(10));
create table if not exists SCENARIO_GROUP (ScenarioID varchar(32), GroupID varchar(32), GroupName varchar(200), SortNo varchar(32), primary key (ScenarioID, GroupID));
create table if not exists SCENARIO_MODEL (ScenarioID varchar(32), ModelID varchar(32), ModelName varchar(200), ModelDescribe varchar(400), SortNo varchar(32), primary key (ScenarioID, ModelID));
create table if not exists SCENARIO_ARGS (ScenarioID varchar(32), AlarmArgID varchar(32), ArgName varchar(200), ArgValue varchar(400), primary key (ScenarioID, AlarmArgID));
create table if not exists SCENARIO_RELATIVE (ScenarioID varchar(32), GroupID varchar(32), ModelID varchar(32), primary key (ScenarioID, GroupID, ModelID));
create table if not exists SELECT_CATALOG (SelName varchar(80) primary key, SelType varchar(20), SelTableName varchar(400), SelBrowseMode varchar(20), SelArgs varchar(400), SelCode varchar(4000), SelFieldName varchar(400), SelFieldDisp varchar(400), SelReturnValue varchar(400), IsInUse varchar(10), Remark varchar(400));
-- The reject reasons' names GETMORESELECT gives for SelectNewReject1 (as SelectCheckReason): the NewReject item of a code's first four characters.
insert into SELECT_CATALOG (SelName, SelType, SelCode, IsInUse) select 'SelectNewReject1', 'Grid', 'select ItemName from CODE_LIBRARY where CodeNo = ''NewReject'' and IsInUse = ''1'' and ItemNo = substr(?, 1, 4)', '1' from dual where not exists (select 1 from SELECT_CATALOG where SelName = 'SelectNewReject1');
create table if not exists TIMEDIFF_INFO (TimeDiffID varchar(32) primary key, TimeDiffName varchar(200), TimeDiff varchar(20), Remark varchar(400));
create table if not exists USER_LIST (SerialNo varchar(40) default random_uuid() primary key, UserID varchar(32), UserName varchar(200), OrgName varchar(200), LoginID varchar(64), BeginTime varchar(20), EndTime varchar(20), RemoteAddr varchar(64), ServerName varchar(64),
  OrgID varchar(64), RemoteHost varchar(400), ServerPort varchar(400), SessionID varchar(64), UserRole varchar(400));
create table if not exists USER_RUNTIME (SerialNo varchar(40) primary key, UserID varchar(32), UserName varchar(200), BeginTime varchar(20), URL varchar(400));
create table if not exists USER_FAILEDLIST (SerialNo varchar(40), LoginID varchar(64), LogonTime varchar(32), RemoteAddr varchar(4000),
  ERRORMESSAGE varchar(4000), REMOTEHOST varchar(400), SERVERNAME varchar(400), SERVERPORT varchar(400), USERID varchar(64), USERNAME varchar(400));
-- seed: configuration the pages read. The showcase's customer list DAO (OWListDao "TestCustomerListDao").
merge into DATAOBJECT_CATALOG T using (values ('TestCustomerListDao', 'jbo.ui.test.TEST_CUSTOMER_INFO', 'SerialNo')) S (DoNo, JboClass, JboOrder) on T.DoNo = S.DoNo when not matched then insert (DoNo, JboClass, JboOrder) values (S.DoNo, S.JboClass, S.JboOrder);
-- seed: the display templates the pages name (DATAOBJECT_CATALOG: template -> JBO class), read by the generic page to show the template's rows ("case.X" is X).
merge into DATAOBJECT_CATALOG T using (values
('AWEDictErrMsg', 'jbo.awe.AWE_DICT_ERRMSG'),
('AlarmGroupList', 'jbo.sys.SCENARIO_GROUP'),
('AlarmModelInfo', 'jbo.sys.SCENARIO_MODEL'),
('AlarmModelList', 'jbo.sys.SCENARIO_MODEL'),
('AlarmScenarioArgsInfo', 'jbo.sys.SCENARIO_ARGS'),
('AlarmScenarioArgsList', 'jbo.sys.SCENARIO_ARGS'),
('AlarmScenarioInfo', 'jbo.sys.SCENARIO_CATALOG'),
('AlarmScenarioList', 'jbo.sys.SCENARIO_CATALOG'),
('AppBizObjectInfo', 'jbo.sys.OBJECTTYPE_CATALOG'),
('AppBizObjectList', 'jbo.sys.OBJECTTYPE_CATALOG'),
('AppBizObjectRelaInfo', 'jbo.sys.OBJECTTYPE_RELA'),
('AppBizObjectRelaList', 'jbo.sys.OBJECTTYPE_RELA'),
('AuditUserChangeList', 'jbo.sys.USER_LIST'),
('AuditUserLogonList', 'jbo.sys.USER_LIST'),
('AuditUserPageList', 'jbo.sys.USER_RUNTIME'),
('BoardAttachmentList', 'jbo.sys.DOC_ATTACHMENT'),
('BoardInfo', 'jbo.sys.BOARD_LIST'),
('BoardList', 'jbo.sys.BOARD_LIST'),
('ClassCatalogInfo', 'jbo.sys.CLASS_CATALOG'),
('ClassCatalogList', 'jbo.sys.CLASS_CATALOG'),
('ClassMethodInfo', 'jbo.sys.CLASS_METHOD'),
('ClassMethodList', 'jbo.sys.CLASS_METHOD'),
('ClassifyCatalogList', 'jbo.sys.CLASSIFY_CATALOG'),
('ClassifyModelList', 'jbo.sys.CLASSIFY_MODEL'),
('CodeCatalogInfo', 'jbo.sys.CODE_CATALOG'),
('CodeCatalogList', 'jbo.sys.CODE_CATALOG'),
('CodeCatalogListForAll', 'jbo.sys.CODE_CATALOG'),
('CodeItemInfo', 'jbo.sys.CODE_LIBRARY'),
('CodeItemList', 'jbo.sys.CODE_LIBRARY'),
('CodeItemList1', 'jbo.sys.CODE_LIBRARY'),
('CorporationList', 'jbo.awe.CORPORATION_INFO'),
('EvaluateCatalogInfo', 'jbo.sys.EVALUATE_CATALOG'),
('EvaluateCatalogInfo1', 'jbo.sys.EVALUATE_CATALOG'),
('EvaluateCatalogList', 'jbo.sys.EVALUATE_CATALOG'),
('EvaluateCatalogList1', 'jbo.sys.EVALUATE_CATALOG'),
('EvaluateModelInfo', 'jbo.sys.EVALUATE_MODEL'),
('EvaluateModelList', 'jbo.sys.EVALUATE_MODEL'),
('ExampleInfoGroup', 'jbo.example.EXAMPLE_INFO'),
('ExampleNumber', 'jbo.example.EXAMPLE_INFO'),
('FDCatalogInfo', 'jbo.app.FORMATDOC_CATALOG'),
('FDCatalogList', 'jbo.app.FORMATDOC_CATALOG'),
('FDDefList', 'jbo.app.FORMATDOC_DEF'),
('FDNameMapList', 'jbo.app.FORMATDOC_NAME_MAP'),
('FDParaList', 'jbo.app.FORMATDOC_PARA'),
('FDSubTypeInfo', 'jbo.app.FORMATDOC_TYPE'),
('FDSubTypeList', 'jbo.app.FORMATDOC_TYPE'),
('FDTypeInfo', 'jbo.app.FORMATDOC_TYPE'),
('FinanceItemList', 'jbo.finasys.FINANCE_ITEM'),
('FlowCatalogEditInfo', 'jbo.sys.FLOW_CATALOG'),
('FlowCatalogInfo', 'jbo.sys.FLOW_CATALOG'),
('FlowCatalogList', 'jbo.sys.FLOW_CATALOG'),
('FlowChangeList', 'jbo.sys.FLOW_OBJECT'),
('FlowControlList', 'jbo.sys.FLOW_OBJECT'),
('FlowModelInfo', 'jbo.sys.FLOW_MODEL'),
('FlowModelList', 'jbo.sys.FLOW_MODEL'),
('GridSelectInfo', 'jbo.sys.SELECT_CATALOG'),
('GridSelectList', 'jbo.sys.SELECT_CATALOG'),
('GroupPageCatalogInfo', 'jbo.awe.AWE_GROUP_CATALOG'),
('GroupPageCatalogList', 'jbo.awe.AWE_GROUP_CATALOG'),
('GroupPageItemInfo', 'jbo.awe.AWE_GROUP_ITEM'),
('GroupPageItemList', 'jbo.awe.AWE_GROUP_ITEM'),
('MenuInfo', 'jbo.awe.AWE_MENU_INFO'),
('ObjTypeAttributeInfo', 'jbo.sys.OBJECT_ATTRIBUTE'),
('ObjTypeAttributeList', 'jbo.sys.OBJECT_ATTRIBUTE'),
('OrgInfo', 'jbo.awe.ORG_INFO'),
('OrgList', 'jbo.awe.ORG_INFO'),
('ReportCatalogInfo', 'jbo.finasys.REPORT_CATALOG'),
('ReportCatalogList', 'jbo.finasys.REPORT_CATALOG'),
('ReportModelList', 'jbo.finasys.REPORT_MODEL'),
('RightPointList', 'jbo.awe.AWE_FUNCTION_URL'),
('RoleInfo', 'jbo.awe.AWE_ROLE_INFO'),
('RoleList', 'jbo.awe.AWE_ROLE_INFO'),
('TestCustomerInfo', 'jbo.ui.test.TEST_CUSTOMER_INFO'),
('TestCustomerList', 'jbo.ui.test.TEST_CUSTOMER_INFO'),
('TestDupColList', 'jbo.ui.test.TEST_CUSTOMER_INFO'),
('TestInfoDMenu', 'jbo.ui.test.TEST_CUSTOMER_INFO'),
('TestInfoForDatePicker', 'jbo.ui.test.TEST_CUSTOMER_INFO'),
('TestInfoMultiCols', 'jbo.ui.test.TEST_CUSTOMER_INFO'),
('TestListDMenu', 'jbo.ui.test.TEST_CUSTOMER_INFO'),
('TestListEdit', 'jbo.ui.test.TEST_CUSTOMER_INFO'),
('TimeDiffList', 'jbo.awe.TIMEDIFF_INFO'),
('TreeViewSelectInfo', 'jbo.sys.SELECT_CATALOG'),
('TreeViewSelectList', 'jbo.sys.SELECT_CATALOG'),
('UserInfo', 'jbo.awe.USER_INFO'),
('UserList', 'jbo.awe.USER_INFO'),
('UserLogonWelcomeList', 'jbo.sys.USER_LIST'),
('ValidateInfo', 'jbo.ui.system.DATAOBJECT_COL_VALIDATE'),
('ValidateList', 'jbo.ui.system.DATAOBJECT_COL_VALIDATE'),
('ViewAllUserList', 'jbo.awe.USER_ROLE')) S (DoNo, JboClass) on T.DoNo = S.DoNo when not matched then insert (DoNo, JboClass) values (S.DoNo, S.JboClass);
-- Each info template's save handler (DATAOBJECT_CATALOG.BusinessProcess) is the handler of the template's name.
merge into DATAOBJECT_CATALOG T using (values
('BoardInfo', 'jbo.sys.BOARD_LIST', 'com.velvora.app.awe.board.dwhandler.BoardInfoHandler'),
('OrgInfo', 'jbo.awe.ORG_INFO', 'com.velvora.app.awe.org.dwhandler.OrgInfoHandler'),
('UserInfo', 'jbo.awe.USER_INFO', 'com.velvora.app.awe.user.dwhandler.UserInfoHandler'),
('EvaluateCatalogInfo', 'jbo.sys.EVALUATE_CATALOG', 'com.velvora.app.awe.evaluate.dwhandler.EvaluateCatalogInfoHandler'),
('FDCatalogInfo', 'jbo.app.FORMATDOC_CATALOG', 'com.velvora.app.awe.formatdoc.dwhandler.FDCatalogInfoHandler'),
('FDSubTypeInfo', 'jbo.app.FORMATDOC_TYPE', 'com.velvora.app.awe.formatdoc.dwhandler.FDSubTypeInfoHandler'),
('FDDefList', 'jbo.app.FORMATDOC_DEF', 'com.velvora.app.awe.formatdoc.dwhandler.FDDefListHandler'),
('FDParaList', 'jbo.app.FORMATDOC_PARA', 'com.velvora.app.awe.formatdoc.dwhandler.FDParaListHandler'),
('URLAuthList', 'jbo.awe.AWE_FUNCTION_URL', 'com.velvora.app.awe.urlauth.dwhandler.URLAuthListHandler'),
('TestInfoDMenu', 'jbo.ui.test.TEST_CUSTOMER_INFO', 'com.velvora.app.awe.framecase.dwhandler.DemoWizardInfoHandler'),
('TestResultList', 'jbo.ui.test.TEST_CUSTOMER_INFO', 'com.velvora.app.awe.framecase.dwhandler.TestResultListActionOSF')) S (DoNo, JboClass, BusinessProcess) on T.DoNo = S.DoNo
when matched then update set T.BusinessProcess = S.BusinessProcess when not matched then insert (DoNo, JboClass, BusinessProcess) values (S.DoNo, S.JboClass, S.BusinessProcess);
-- The security-audit options (SecurityOptionManager) and their change log template (LOG_AUDITINFO rows of AuditType SecurityOptionChange).
create table if not exists SECURITY_AUDIT_OPTION (ItemNo varchar(64) primary key, ItemName varchar(200), ItemValue varchar(400), IsInUse varchar(10));
merge into DATAOBJECT_CATALOG T using (values ('AuditOptionLogList', 'jbo.sys.LOG_AUDITINFO', 'AuditType=''SecurityOptionChange''', 'BeginTime desc')) S (DoNo, JboClass, JboWhere, JboOrder) on T.DoNo = S.DoNo
when not matched then insert (DoNo, JboClass, JboWhere, JboOrder) values (S.DoNo, S.JboClass, S.JboWhere, S.JboOrder);
-- The options the console changes (off until it turns them on).
merge into SECURITY_AUDIT_OPTION T using (values ('AllowFailedTimes', '登录失败锁定次数', '5', '2'), ('RoleChangeSign', '角色变更日志', null, '2')) S (ItemNo, ItemName, ItemValue, IsInUse) on T.ItemNo = S.ItemNo
when not matched then insert (ItemNo, ItemName, ItemValue, IsInUse) values (S.ItemNo, S.ItemName, S.ItemValue, S.IsInUse);
-- The list rows under their controller's listParams: the users of the organisations under the one shown (UserManageController's
-- SORTNO), the organisation and those under it (OrgManageController's sortNo), the user's logons (SecurityAuditController's UserID).
merge into DATAOBJECT_CATALOG T using (values ('UserList', 'O.BelongOrg in (select OI.OrgID from jbo.sys.ORG_INFO OI where OI.SortNo like :SORTNO)'),
('OrgList', 'O.SortNo like :sortNo'), ('AuditUserLogonList', 'O.UserID=:UserID')) S (DoNo, JboWhere) on T.DoNo = S.DoNo
when matched then update set T.JboWhere = S.JboWhere;

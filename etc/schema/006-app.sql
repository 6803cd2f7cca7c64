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
create table if not exists CONTRACT_RELATIVE (SerialNo varchar(40), ObjectType varchar(40), ObjectNo varchar(40)
, RELATIVESUM decimal(24,6)
, INPUTORG varchar(400)
, INPUTUSER varchar(400)
, INPUTDATE varchar(400)
);
create table if not exists GUARANTY_CONTRACT (SerialNo varchar(40) primary key
, LINEID varchar(400)
, GUARANTYCURRENCY varchar(400)
, GUARANTYVALUE decimal(24,6)
, CONTRACTSTATUS varchar(400)
, GUARANTORID varchar(400)
, CONTRACTTYPE varchar(400)
, VOUCHTYPE varchar(400)
, GUARANTORNAME varchar(400)
, GUARANTORTYPE varchar(400)
, ASSURETERMTYPE varchar(400)
, ASSUREOTHERTERM integer
, GUARANTYTYPE varchar(400)
, CERTID varchar(400)
, CERTTYPE varchar(400)
, INPUTUSERID varchar(400)
, INPUTORGID varchar(400)

, CONTRACTNO varchar(400)
);
create table if not exists CREDIT_RELATIVE (SerialNo varchar(40), ObjectType varchar(40), ObjectNo varchar(40));
-- Fees and deposits copied from the contract to the put-out (DataCopyContractoPutOutBySW).
create table if not exists BAIL_INFO (SerialNo varchar(40), ObjectNo varchar(40), ObjectType varchar(40), BailSum decimal(24,6), BailRatio decimal(12,6), ChangeSum decimal(24,6), BailAccount varchar(80), BailMFCustomer varchar(80), MFCustomerName varchar(80), BailFreezeAccount varchar(80), MFFreezeCustomerName varchar(80), BailReleaseAccount varchar(80), MFReleaseCustomerName varchar(80), BailBaseRate decimal(12,6), BailCurrency varchar(10), BailReleaseSerialNo varchar(80), DepositNo varchar(80), SubSerialNo varchar(80), BailInterest decimal(24,6), Status varchar(10), IsAnotherBailFlag varchar(10), InputDate varchar(10), InputUserID varchar(32), InputOrgID varchar(32), UpdateDate varchar(10), UpdateUserID varchar(32), UpdateOrgID varchar(32), BankFlag varchar(10)
, ISRELEASE varchar(400)
, RELEASESUM decimal(24,6)

, BAILRELEASEDATE varchar(400)
);
-- Contract templates the zip export fills (PackageZip); the marker rows of the cache reload (ReloadCache) and the
-- platform's event log; dealers named in the daily review mail (sendEmail); the first-loan checklist (appopinion).
create table if not exists CREDIT_TEMPLATE (EdocType varchar(40), OrgID varchar(400), IsInUse varchar(10), EdocName varchar(200), FileNamefmt varchar(200), Fullpathfmt varchar(400), FullPathDef varchar(400), IndexNo varchar(20));
create table if not exists SYSTEM_LOG (SerialNo varchar(64) primary key, OccurTime varchar(20), EventType varchar(40), EventDescribe varchar(2000), OrgID varchar(32), UserID varchar(32), LastStatus varchar(400), ModifiedStatus varchar(400), RelativeNo varchar(64)
, LASTSTATUS2 varchar(400)
, MODIFIEDSTATUS2 varchar(400)
, RELATIVEMSG varchar(400)
);
create table if not exists DEALER_INFO (DealerID varchar(40) primary key, DealerName varchar(200)
, RETURNRATE decimal(24,6)
, HIGHRETURNSUM decimal(24,6)
, LINKMANTEL varchar(400)
, STATE varchar(400)

, BANKACCOUNT integer
);
create table if not exists CHECKFIRST_APPLY (Bar_Code_No varchar(80) primary key, BusinessType varchar(32), CheckStatus varchar(10), CheckNotion varchar(2000), CheckSubmitTime varchar(20)
, ISFETCHED varchar(400)
);
create table if not exists CKLST_ITEM (ListID varchar(40), DocType varchar(40), DocTypeName varchar(200), Required varchar(10), SortNo varchar(20)
, MODELIDS varchar(400)
, LOOPREGULAR varchar(400)
);
create table if not exists CKLST_DATA_TEMP (Bar_Code_No varchar(80), ListID varchar(40), DocType varchar(40), CheckResult varchar(10), ContractCheck varchar(10), BeforePutoutCheck varchar(10), AfterPutoutCheck varchar(10));
-- The other tables the SQL of the 006 app classes names (issue 18), with the columns it names.
create table if not exists DATAMODIFY_MODEL (MID varchar(400), NEXTMID varchar(400));
create table if not exists MODIFYOBJECT_CATALOG (DONO varchar(400));
create table if not exists MODIFYOBJECT_LIBRARY (COLHEADER varchar(400), COLNAME varchar(400), COLINDEX varchar(400), DONO varchar(400), COLATTRIBUTE varchar(400));
create table if not exists ACCEPTANCE_BILL (RELATIVESERIALNO1 varchar(400), BUSINESSSUM decimal(24,6), BUSINESSCURRENCY varchar(400), BALANCE decimal(24,6), RELATIVESERIALNO2 varchar(400));
create table if not exists CUSTOMER_PRICE (CUSTOMERTYPE varchar(400), NEWCUSTOMERTYPE varchar(400), AHEADSUM decimal(24,6), ENGAGETYPE varchar(400), EDUMRATIO decimal(24,6), BUSSTATUS varchar(400), EXECUTERATE decimal(24,6), ACCOUNTFEE decimal(24,6));
create table if not exists ACCOUNT_QUERY (DEDUCTACCNO varchar(400), ACCBANKFLAG varchar(400), CURRENCY varchar(400), QUERYTIME varchar(400), QUERYUSERID varchar(400), QUERYUSERNAME varchar(400), REMARK varchar(400), PUTOUTCARDID varchar(400), SERIALNO varchar(400), PUTOUTNO varchar(400));
create table if not exists GUARANTY_COMPARE (SERIALNO varchar(400), GUARANTYID varchar(400), RIGHTID varchar(400), GUARANTYTYPE varchar(400), HOUSETYPE varchar(400), GUARANTYNAME varchar(400), LOCATION varchar(400), HOUSEAREA varchar(400), COUNTRYAREA varchar(400), GUARANTYAREA varchar(400), INSERTPRICE decimal(24,6), INSERTRATE decimal(24,6), OPERATEUSERID varchar(400), OPERATEUSERNAME varchar(400), INPUTDATE varchar(400), INPUTUSER varchar(400), STATUS varchar(400), CONFIRMVALUE decimal(24,6));
create table if not exists OFFICE_MAIL_LIST (AHEADREPAYOPERATEUSERID varchar(400), ORGID varchar(400), SERIALNO varchar(400));
create table if not exists HIGHANALYST_INFO (CREDITFINALSUM decimal(24,6), OBJECTNO varchar(400), SERVEFEE decimal(24,6), ORIGINALPAYMENT decimal(24,6), ALLFINANCEMONTHPAY decimal(24,6), OBJECTTYPE varchar(400), ORIGINALVOUCHTYPE varchar(400), ALLFINANCESUM decimal(24,6), EXECUTIONRATE decimal(24,6), RISKFLAG varchar(400), ADJUSTMENTSUM decimal(24,6), LOANPAYMENT decimal(24,6));
create table if not exists AREA_INDEX_HIS (SERIALNO varchar(400), RELATIVENO varchar(400), CURINDEX varchar(400), INPUTDATE varchar(400), USERID varchar(400), ORGID varchar(400), UPATETIME varchar(400));
create table if not exists BACKUP_IND_INFO (SERIALNO varchar(400), CUSTOMERID varchar(400), FULLNAME varchar(400), SEX varchar(400), BIRTHDAY varchar(400), CERTTYPE varchar(400), CERTID varchar(400), SINO varchar(400), COUNTRY varchar(400), NATIONALITY varchar(400), NATIVEPLACE varchar(400), POLITICALFACE varchar(400), MARRIAGE integer, RELATIVETYPE varchar(400), FAMILYADD varchar(400), FAMILYZIP varchar(400), EMAILADD varchar(400), FAMILYTEL varchar(400), MOBILETELEPHONE varchar(400), UNITKIND varchar(400), WORKCORP decimal(24,6), WORKADD varchar(400), WORKTEL varchar(400), OCCUPATION varchar(400), POSITION varchar(400), EMPLOYRECORD varchar(400), EDURECORD varchar(400), EDUEXPERIENCE varchar(400), EDUDEGREE varchar(400), GRADUATEYEAR varchar(400), FINANCEBELONG varchar(400), CREDITLEVEL varchar(400), EVALUATEDATE varchar(400), BALANCESHEET varchar(400), INTRO varchar(400), SELFMONTHINCOME decimal(24,6), FAMILYMONTHINCOME decimal(24,6), INCOMESOURCE varchar(400), POPULATION varchar(400), LOANCARDNO varchar(400), LOANCARDINSYEAR varchar(400), FARMERSORT varchar(400), REGIONALISM varchar(400), STAFF varchar(400), CREDITFARMER varchar(400), RISKINCLINATION varchar(400), CHARACTER varchar(400), DATAQUALITY varchar(400), INPUTORGID varchar(400), INPUTUSERID varchar(400), INPUTDATE varchar(400), UPDATEDATE varchar(400), REMARK varchar(400), UPDATEORGID varchar(400), UPDATEUSERID varchar(400), COMMADD varchar(400), COMMZIP varchar(400), NATIVEADD varchar(400), WORKZIP varchar(400), HEADSHIP varchar(400), WORKBEGINDATE varchar(400), YEARINCOME decimal(24,6), PAYACCOUNT integer, PAYACCOUNTBANK varchar(400), FAMILYSTATUS varchar(400), TEMPSAVEFLAG varchar(400), PREYEARDPF varchar(400), BALANCE decimal(24,6), MLBALANCE decimal(24,6), ALBALANCE decimal(24,6), OTHERBALANCE decimal(24,6), CCLLINE varchar(400), MONTHLYREPAYMENT decimal(24,6), OTHERLIABILITIES varchar(400), OWNOTHERPROPERTY varchar(400), BRANDPV varchar(400), PLATEOFPV varchar(400), SAVING varchar(400), OTHERVALUABLE varchar(400), ENGNAME varchar(400), REGIONCODE varchar(400), CUSLEVEL varchar(400), VIPCARDNO varchar(400), VIPCARDNO1 varchar(400), WORKNATURE varchar(400), CHILDFLAG varchar(400), LOCALYEAR varchar(400), WAGEOFFFLAG varchar(400), POSIONLEVEL varchar(400), FIRSTTEL varchar(400), FIRSTEMAIL varchar(400), MONTHINCOME decimal(24,6), MONTHCASHOUT varchar(400), INSURFLAG varchar(400), SOCIALINSURANCEFLAG varchar(400), LOCALHOUSEFLAG varchar(400), CORPZONE varchar(400), CORPAREA varchar(400), CORPEXTENSION varchar(400), HOUSEZONE varchar(400), HOUSEAREA varchar(400), BQUERYRESULT varchar(400), RISKTYPE varchar(400), JOBTYPE varchar(400), STOCKLOT varchar(400), CORPTRADEFLAG varchar(400), CORPREGISTERDATE varchar(400), REGISTERFINANCING varchar(400), TAKINGSMONTHLY varchar(400), PROFITMARGINMONTHLY varchar(400), CONFIRMTAKINGFLAG varchar(400), SALARYINCOME decimal(24,6), CONVERTINCOME decimal(24,6), RENTINCOME decimal(24,6), OTHERINCOME decimal(24,6), INCOMEREMARK varchar(400), DEBTFLAG varchar(400), DEBTMONTHLY varchar(400), DEBTMONTHLYREMARK varchar(400), BPCREDITLEVEL varchar(400), CREDITREMARK varchar(400), CONSISTENTFLAG varchar(400), REALTYCONTRACTCOUNT integer, RPCLIVEDFLAG varchar(400), SALARYACCOUNTFLAG varchar(400), NATIVEFLAG varchar(400), BETTERCUSTYPE varchar(400), EMPLOYEETYPE varchar(400), STAFFTYPE varchar(400), DEPARTMENT varchar(400), SPECIALQUALIFICATIONTYPE varchar(400), BANKRELATIVEFLAG varchar(400), REALTYBONDEDFLAG varchar(400), CREDITRESULT varchar(400), INDCREDITPOINT varchar(400), NEWCUSTOMERTYPE varchar(400), CHEATCHECKRESULT varchar(400), CLIENTINTIMITYLEVEL varchar(400), TRUSTBANKNO varchar(400), ISUSEBANKNO varchar(400), ALLWORKYEAR varchar(400), PROVETYPE varchar(400), OTHERPROVETYPE varchar(400), CARCUSTOMERTYPE varchar(400), REPAYMENT_SUM decimal(24,6), RENT_COST varchar(400), EXPLAIN varchar(400), CORPFAMILY varchar(400), OTHERRELATIVETYPE varchar(400), CYJ_DENYREASON varchar(400), CYJ_OVERDAYS integer, DISTRIBUTION varchar(400), INDUSTRYAGE integer, CUSTOMERLOCATION varchar(400), COOPERATIONYEARS varchar(400), FAMILYASSET varchar(400), MONTHDAILYAVERAGEDEPOSIT varchar(400), NATIVEPLACEFLAG varchar(400), PROPERTYSETES varchar(400), SETTLEMENTAMOUNT decimal(24,6), CORPGJJACCOUNT integer, GJJMONTHLYPAYMENT decimal(24,6), ADDGJJMONTHLYPAYMENT decimal(24,6), REMARK1 varchar(400), CERTIFICATEDUEDATE varchar(400), HRCONTACTS varchar(400), HRZONE varchar(400), QQACCOUNTNO varchar(400), WECHATACCOUNTNO varchar(400), FAMILYPROVINCES varchar(400), WORKPROVINCES varchar(400), ISCERTTELEPHONE varchar(400), PERSONALTYPE varchar(400), OWNINGCAR varchar(400), SPOUSENAME varchar(400), SPOUSEID varchar(400), CREDITCUSTOMERTYPE varchar(400), SCHOOLNO varchar(400), GRADUATETIME varchar(400), EDUCATIONEX varchar(400), ENTERPCUSTOMERNAME varchar(400), ENTERPCERTTYPE varchar(400), ENTERPCERTID varchar(400), BUSINESSLICENSE varchar(400), EXPIRYDATE varchar(400), STAFFNUMBER varchar(400), REGISTERCAPITAL varchar(400), OPERATINGSITEOWNERSHIP varchar(400), INDUSTRYSTARTDATE varchar(400), TOTALWORKDATE varchar(400), UNITFAXAREACODE varchar(400), UNITFAXZONE varchar(400), MONTHLYINCOMEPAYMENTS varchar(400), HRCORP_AREA varchar(400), REGISTADDRESS varchar(400), SPOUSE_ID_TYPE varchar(400), HRTELEPHONE varchar(400), ADDRESSID varchar(400), ADDRESSNAME varchar(400), ADDRESS varchar(400), CARLOANPAYMENTS varchar(400), HOUSEFUND varchar(400), HOUSEFUNDLASTPAY varchar(400), LOCALHOUSE varchar(400), OTHERCONTACTS varchar(400), OTHERCONTACTSRELATIONSHIP varchar(400), OTHERCONTACTSPHONE varchar(400), PREFERREDCONTACT varchar(400), PREFERREDCONTACTADD varchar(400), PRICINGTYPE varchar(400), RELATIVESCONTACT varchar(400), RELATIVESRELATIONSHIP varchar(400), RELATIVESPHONE varchar(400), OCCUPATIONDSPC varchar(400), POSITIONDSPC varchar(400), EDUEXPERIENCEDSPC varchar(400), EDUDEGREEDSPC varchar(400), MONTHINCOMEDSPC varchar(400), MARRIAGEDSPC varchar(400), PURPOSETYPE varchar(400), SPOUSEPHONE varchar(400), CHILDRENWHETHERLOCALSCHOOL varchar(400), ISCARLOAN varchar(400), PROVIDENTFUND varchar(400), ENROLL varchar(400), TAKENCASE varchar(400), USEDNAME varchar(400), RULEFLAG varchar(400), HOUSEFLAG varchar(400), DETAILEDHOUSEADD varchar(400), HOUSEPROVINCES varchar(400), INDUSTRYLONGTH varchar(400), SHARESRATIO decimal(24,6), ANNUALSALES varchar(400), HOUSEHOLDFROM varchar(400), INTENTIONBUSINESSSUM decimal(24,6), WORKADDBELONGORG varchar(400), OBJECTNO varchar(400), WRITE_LINK varchar(400), POSTTITLE varchar(400));
create table if not exists TERRITORIAL_SMS (SERIALNO varchar(400), OBJECTNO varchar(400), PHONE varchar(400), SMS_SERIALNO varchar(400), CUSTOMER_NAME varchar(400), LINEID varchar(400), CLAIMS_DATE varchar(400), CLAIMS_AMOUNT decimal(24,6), END_DATE varchar(400), REPAYMENT_AMOUNT decimal(24,6), IMPORT_DATE varchar(400), CREATED_BY varchar(400), DATE_CREATED varchar(400), UPDATED_BY varchar(400), DATE_UPDATED varchar(400));
create table if not exists TRANSFER_INFO (ORGNAME varchar(400), SERIALNO varchar(400));
create table if not exists SCORE_CARD_INFO (B_SCORE_MIN varchar(400), ID_NO varchar(400));
create table if not exists XYD_SCORE_LEVEL (EMPLOYEETYPE varchar(400), SCORELEVEL varchar(400), SCORELEVEL_MIN decimal(24,6), SCORELEVEL_MAX decimal(24,6), USEDATE varchar(400), UNUSEDATE varchar(400), ISINUSE varchar(400), BELONGORGID varchar(400));
create table if not exists CALLINFO_CONFIG (FROMEXTEN varchar(400), USERID varchar(400));
create table if not exists CALLNOTES_INFO (SERIALNO varchar(400), OBJECTNO varchar(400), CUSTOMERNAME varchar(400), PHONE varchar(400), STARTDATE varchar(400), CALL_USER varchar(400), RELATIVESERIALNO varchar(400), ACTIONID varchar(400), FLOW_NAME varchar(400), LUYIN_URL varchar(400), CALL_TIME varchar(400));
create table if not exists LOAN_CHANGE_CANCEL_LOG (SERIALNO varchar(400), OBJECTTYPE varchar(400), OBJECTNO varchar(400), USERID varchar(400), ORGID varchar(400), OPTIME varchar(400), DONUMBER varchar(400));
create table if not exists TRUSTCHANGEHIS (SERIALNO varchar(400), CHANGEDSPCSERIALNO varchar(400), INPUTUSER varchar(400), INPUTTIME varchar(400), UPDATEUSER varchar(400), UPDATETIME varchar(400), REMARK varchar(400));
create table if not exists ASSIGN_ORG (ORGID varchar(400), STATUS varchar(400), USERID varchar(400));
create table if not exists HOUSETYPEMAP (HOUSETYPE varchar(400), HOUSEAREA varchar(400));
create table if not exists REPORTPRINTJOURNAL (SERIALNO varchar(400), REPORTNO varchar(400), OPERATORID varchar(400), PRINTDATETIME varchar(400));
create table if not exists COOWNER_INFO (FAXNUMBER varchar(400), EMAIL varchar(400), WECHATACCOUNTNO varchar(400), COOWNERNAME varchar(400), CERTTYPE varchar(400), CERTID varchar(400), COOWNERPOSTALADDRESS varchar(400), PHONE varchar(400), OBJECTNO varchar(400), SERIALNO varchar(400), RULEFLAG varchar(400), OWNEDPROPORTION decimal(24,6), REMARK varchar(400));
create table if not exists COMMONBORROWER (EMAIL varchar(400), WECHATACCOUNTNO varchar(400), COMMONBORROWERNAME varchar(400), COMMONBORROWERCERTTYPE varchar(400), COMMONBORROWERCERTID varchar(400), FAMILYADD varchar(400), MOBILETELEPHONE varchar(400), OBJECTNO varchar(400), SERIALNO varchar(400), OBJECTTYPE varchar(400), TEL varchar(400), WORKCONTACTNAME varchar(400), WORKTEL varchar(400), WORKNAME varchar(400), WORKADD varchar(400), HOUSEZONE varchar(400), HOUSEAREA varchar(400), HOUSEEXT varchar(400), CORPZONE varchar(400), CORPAREA varchar(400), CORPEXT varchar(400));
create table if not exists CONTRACT_CREATE (SERIALNO varchar(400));
create table if not exists BACK_SERIALNO (SERIALNO varchar(400));
create table if not exists IMAGENOPASSREASON (ITEMNAME varchar(400), IMAGENO varchar(400), ITEMNO varchar(400));
create table if not exists CUSTOMER_MEDAL (CUSTOMERTYPE varchar(400), BUSSTATUS varchar(400), MONTHMOST varchar(400), MONTHLEAST varchar(400), GUARANTYEE varchar(400), GUARANTYTYPE varchar(400), BUSINESSMOST varchar(400), MULTERM integer, PLUSSUM decimal(24,6));
create table if not exists CUSTOMER_NAME_CHANGE (SERIALNO varchar(400), OLDCUSTOMERNAME varchar(400), NEWCUSTOMERNAME varchar(400), OLDCERTID varchar(400), NEWCERTID varchar(400), INPUTTIME varchar(400), INPUTUSER varchar(400), UPDATETIME varchar(400), UPDATEUSER varchar(400));
create table if not exists SEAL_ORG_CONFIG (SERIALNO varchar(400), STATUS varchar(400), ORGID varchar(400), BUSINESSTYPE varchar(400));
create table if not exists XB_CUSTOMER (CERTTYPE varchar(400), CUSTOMERID varchar(400), GUARANTYID varchar(400));
create table if not exists SW_CALLINFO (SERIALNO varchar(400), MAINSERIALNO varchar(400), EXECUTEORG varchar(400), RESULT varchar(400), EXECUTEUSER varchar(400));
create table if not exists THIRD_CHANNELS_ALTER (PUTOUTNO varchar(400), BUSINESSDATE varchar(400), INPUTDATE varchar(400), CUSTOMERNAME varchar(400), CERTID varchar(400), BANKACCOUNT integer, BANKACCOUNTNAME varchar(400), AUTHORIZEDDEBITCHANNELS varchar(400), OLDCHANNEL varchar(400), ORGNAME varchar(400), SELLCORPNAME varchar(400), PARTNERNAME varchar(400), SELLERNAME varchar(400), PRODUCTNAME varchar(400), FLAG varchar(400), SERIALNO varchar(400), BATCHNO varchar(400));
create table if not exists GUARANTY_CHANGE_LOG (CHANGESTATUS varchar(400), SERIALNO varchar(400), GUARANTYID varchar(400));
create table if not exists PRODUCT_INCOME (INCOMESOURCE varchar(400), SHIPLEVEL varchar(400), ORIGINALLOANAMOUNT decimal(24,6), SERIALNO varchar(400), RULEFLAG varchar(400), MONTHINCOME decimal(24,6), OBJECTNO varchar(400), OBJECTTYPE varchar(400), BUSINESSTYPE varchar(400), INPUTUSER varchar(400), INPUTDATE varchar(400));
create table if not exists CARLOAN_INFO (LOANBANK varchar(400), SERIALNO varchar(400), RULEFLAG varchar(400), MONTHREPAYAMOUNT decimal(24,6), OBJECTNO varchar(400), OBJECTTYPE varchar(400), CARLOANFLAG varchar(400), LOANAMOUNT decimal(24,6), LOANSTARTDATE varchar(400), LOANENDDATE varchar(400), FIRSTREPAYMENTDATE varchar(400), LOANSTSTUS varchar(400), LOANSETTLEMENTDATE varchar(400));
create table if not exists BUSINESSAREA_INFO (AREANAME varchar(400), BELONGORGID varchar(400));
create table if not exists TEMP_EPIBOLYQUERY (SERIALNO varchar(400), TEMP1 varchar(400), TEMP2 varchar(400), TEMP3 varchar(400));
create table if not exists BUSINESSPRIORITIESCONFIG (STATUS varchar(400), PRIMARYPRODUCT varchar(400), SCORELEVEL varchar(400), OPERATEORGID varchar(400), BUSINESSTYPE varchar(400), LINEID varchar(400), CUSTOMERTYPE varchar(400), AUTHORREASON varchar(400), L1SUMMIN decimal(24,6), L1SUMMAX decimal(24,6), STARTDATE varchar(400), ENDDATE varchar(400));
create table if not exists IMAGE_CODE_INFO (OBJECTNO varchar(400), SERIALNO varchar(400), OBJECTTYPE varchar(400), IMAGETYPE varchar(400));
create table if not exists CCFQUERY_CONFIG (CCFTYPE varchar(400), ISINUSE varchar(400), CONTROLDAYS integer, QUERYRESULT varchar(400), BUSINESSTYPE varchar(400), ORGID varchar(400));
create table if not exists AHEADRETURN_SCHEMENO (POUNDAGERATE decimal(24,6), TERM integer, SERIALNO varchar(400));
create table if not exists SURVEY_CONFIG (USERID varchar(400), USERNAME varchar(400), AREAREGION varchar(400));
create table if not exists ROLE_RELA (ROLEID varchar(400), ROLEGROUPID varchar(400));
create table if not exists BACKBATCHMANAGE (ATTRIBUTE8 varchar(400), ISINUSE varchar(400), CHECKTYPE varchar(400), ATTRIBUTE4 varchar(400), ATTRIBUTE5 varchar(400), ATTRIBUTE11 varchar(400), ATTRIBUTE12 varchar(400), ATTRIBUTE7 varchar(400), ATTRIBUTE9 varchar(400), ATTRIBUTE3 varchar(400), ATTRIBUTE2 decimal(24,6), ATTRIBUTE6 varchar(400));
create table if not exists ACCOUNT_CHANGE (SERIALNO varchar(400), RELATIVESERIALNO varchar(400), PUTOUTSERIALNO varchar(400), PUTOUTNO varchar(400), CONTRACTSERIALNO varchar(400), CUSTOMERID varchar(400), CUSTOMERNAME varchar(400), CERTID varchar(400), TELEPHONE varchar(400), INPUTORGID varchar(400), INPUTUSERID varchar(400), INPUTDATE varchar(400), LINEID varchar(400), PARTNERNAME varchar(400), CURRENCY varchar(400), BUSINESSSUM decimal(24,6), LOANTERM integer, PUTOUTDATE varchar(400), MATURITYDATE varchar(400), ACCOUNTNAME varchar(400), ACCOUNTNO varchar(400), ACCOUNTBANK varchar(400), ACCOUNTBANKID varchar(400), MODIFIEDACCOUNTNO varchar(400), MODIFIEDACCOUNTBANK varchar(400), MODIFIEDACCOUNTBANKID varchar(400), MODIFIED varchar(400), CHANGEFLAG varchar(400), OPERATEUSERID varchar(400), CITY varchar(400), BANKCODE varchar(400), MODIFIEDBANKCITY varchar(400), MODIFIEDBANKCODE varchar(400), MODIFIEDUSERID varchar(400), MODIFIEDFLAG varchar(400), MODIFIEDDATE varchar(400));
create table if not exists PIPETRANSFER (SERIALNO varchar(400), ORIGINALTRANSFERID varchar(400), NOWTRANSFERID varchar(400), OPERATORID varchar(400), TRANSFERTIME varchar(400), OBJECTNO varchar(400));
create table if not exists NUCLEARCARD_INFO (SERIALNO varchar(400), APPLYSERIALNO varchar(400), DATATIME varchar(400), CODE varchar(400), MSG varchar(400), GATHERINGCARDID varchar(400), PAYMENTCARDID varchar(400));
create table if not exists ORIGINAL_ACCOUNT (ACCOUNTNO varchar(400), OBJECTTYPE varchar(400), OBJECTNO varchar(400), ACCOUNTTYPE varchar(400), INPUTORG varchar(400), INPUTUSER varchar(400), INPUTDATE varchar(400));
create table if not exists PRINT_RECORD (SERIALNO varchar(400), PRINTCOUNT integer, PRINTUSER varchar(400), PRINTORGID varchar(400), PRINTTIME varchar(400), REMARK varchar(400), OBJECTTABLE varchar(400), OBJECTNO varchar(400), PRINTTYPE varchar(400));
create table if not exists FACESIGNOPINION (SERIALNO varchar(400), OPINIONCODE varchar(400), OPINIONDESCRIPTION varchar(400), NOTESINFO varchar(400), ISINUSE varchar(400), INPUTUSERID varchar(400), INPUTDATE varchar(400), SFATHER varchar(400));
create table if not exists XYD_PFK_ZDSP (SCHEMENO varchar(400), CUSTOMERCOLUMNTYPE varchar(400), ATTRIBUTE1 decimal(24,6), ISUSE varchar(400));
create table if not exists ZIP_LOG (SERIALNO varchar(400), BATCHNO varchar(400), APPLYSERIALNO varchar(400), LINEID varchar(400), CUSTOMERNAME varchar(400), INPUTTIME varchar(400));
create table if not exists TRANS_CATALOG (STATUS varchar(400), VISIBLE varchar(400), TRANSMODEL varchar(400));
create table if not exists ORG_GREEN_LOG (BEGINDATE varchar(400), ENDDATE varchar(400), GREENCONTENT varchar(400), ORGID varchar(400), ISUSE varchar(400));
create table if not exists SUBJECTFACTOR_CHANGE (OBJECTNO varchar(400), OLDBUSINESSTYPE varchar(400), NEWBUSINESSTYPE varchar(400), OLDPURPOSE varchar(400), NEWPURPOSE varchar(400), OLDHOUSETYPE varchar(400), NEWHOUSETYPE varchar(400), OLDAMTSUBJECTNO varchar(400), NEWAMTSUBJECTNO varchar(400), OLDINTESUBJECTNO varchar(400), NEWINTESUBJECTNO varchar(400), OLDINTESUBJECTNODEBIT varchar(400), NEWINTESUBJECTNODEBIT varchar(400), CHANGESERIALNO varchar(400));
create table if not exists TASKALLOCATIONCHANGEHIS (SERIALNO varchar(400), OBJECTNO varchar(400), USERID varchar(400), USERNAME varchar(400), USERID1 varchar(400), USERNAME1 varchar(400), UPDATEUSER varchar(400), UPDATETIME varchar(400));
create table if not exists TIMINGTASK_PLAN (TASKTYPENO varchar(400), PARAMS varchar(400), TASKCLASS varchar(400), ISINUSE varchar(400), ISBATCH varchar(400), DEPENDSBATCH varchar(400), PLANTIME varchar(400), MAXRETRYTIMES integer, SERIALNO varchar(400), STATUS varchar(400), RETRYTIMES integer);
create table if not exists TIMINGTASK_SCHEDULE (TASKTYPENO varchar(400), ISBATCH varchar(400), DEPENDSBATCH varchar(400), TASKCLASS varchar(400), NEXTRUNTIME varchar(400), MAXRETRYTIMES integer, PARAMS varchar(400), ISINUSE varchar(400));
create table if not exists TASKCHANGE_LOG (CHANGESERIALNO varchar(400), TASKTYPENO varchar(400), CHANGETYPE varchar(400), COLNAME varchar(400), OLDVALUE decimal(24,6), NEWVALUE decimal(24,6), USERID varchar(400), STATUS varchar(400), CHANGETIME varchar(400));
create table if not exists SET_CREDIT_FLAG_RELATIVE (CASHLIMIT decimal(24,6), ACC_NO varchar(400), PUTOUTNO varchar(400), CURRENCY varchar(400), FLAG varchar(400), BANKFLAG varchar(400));
create table if not exists ACCOMPANYCREDIT_CONFIG (AREAREGION varchar(400), USERID varchar(400), BELONGORG varchar(400));
create table if not exists ACCOMPANYCREDITORDER (CONTACTADDRESS varchar(400), SERIALNO varchar(400), STATUS varchar(400), MOBILEUSERID varchar(400), MOBILEORGID varchar(400));
create table if not exists XLS_TRANSFER_CATALOG (DOTABLE varchar(400), STARTCOL varchar(400), STARTROW decimal(24,6), ISINUSE varchar(400), DONO varchar(400));
create table if not exists XLS_TRANSFER_LIBRARY (SERIALNO varchar(400), XLSCOL varchar(400), XLSROW decimal(24,6), DEFAULTVAL varchar(400), COLNAME varchar(400), CONVERTER varchar(400), CONVERARG varchar(400), FILTER varchar(400), ISINUSE varchar(400), DONO varchar(400));
create table if not exists CHANNEL_CKLIST (BUSINESSTYPE varchar(400), PURPOSE varchar(400), SUBPURPOSE varchar(400), BACKCKLISTID varchar(400), BACKCKTERM integer);
create table if not exists ACCUMU_LOG (SERIALNO varchar(400), TASKNO varchar(400), OBJECTTYPE varchar(400), OBJECTNO varchar(400), LISTID varchar(400), DOCTYPE varchar(400), LISTDECISION varchar(400));
create table if not exists SCORE_FLOW_INFO (SERIALNO varchar(400), OBJECTNO varchar(400), RETCODE varchar(400), RETMSG varchar(400), SCORERESULT varchar(400), SCORELEVEL varchar(400), AUTOCHECKFLAG varchar(400), CALCULATETIME varchar(400));
create table if not exists ORG_CONTROL (ORGID varchar(400), BEGINDATE varchar(400), ENDDATE varchar(400));
create table if not exists DOCUMENT_KB (BAR_CODE_NO varchar(400), DOCUMENT_CODE varchar(400), SCAN_SEQNO varchar(400));
create table if not exists LOAN_TRANSFERPLAN (CTRLAMT decimal(24,6), BAR_CODE_NO varchar(400), STATUS varchar(400));
create table if not exists OFFICIAL_INFO (BUSINESSMOST varchar(400), WORKLEVEL varchar(400));
create table if not exists BUSINESS_ACCOUNT (RELATIVESERIALNO varchar(400), OBJECTTYPE varchar(400), ACCOUNTINNAME varchar(400));
create table if not exists CL_LIMIT (LIMITTYPE varchar(400), BUSINESSTYPE varchar(400), VOUCHTYPE varchar(400), LIMITSUM decimal(24,6), ISINUSE varchar(400), BUSINESSKIND varchar(400));
create table if not exists RELATIVE_OWNER (RELATIVESERIALNO varchar(400));
create table if not exists CUSTOMER_CHECK_ACCOUNT_INFO (OBJECTNO varchar(400), PHASENO varchar(400));
create table if not exists BATCH_CODEMAPING (COLNAME varchar(400), EXCELCOL varchar(400), TYPE varchar(400), SORTNO varchar(400), CHECKSCRIPT varchar(400), TABLENAME varchar(400), COLREMARK varchar(400), STATUS varchar(400), CHECKCODE varchar(400));
create table if not exists BUSINESS_PL (BATCHNO varchar(400), STATUS varchar(400), SERIALNO varchar(400), ARTIFICIALNO varchar(400));
create table if not exists AHEAD_PL (BATCHNO varchar(400), BATCHSTATUS varchar(400), SERIALNO varchar(400), CUSTOMERNAME varchar(400), PUTOUTNO varchar(400), BILLKIND varchar(400), CORPTYPE varchar(400), AHEADCORP decimal(24,6), CHANGEDATE varchar(400), POUNDAGE integer, INPUTDATE varchar(400));
create table if not exists STORE_INFO (SERIALNO varchar(400), SNO varchar(400), SNAME varchar(400), INPUTORG varchar(400), INPUTUSER varchar(400), INPUTDATE varchar(400));
create table if not exists ECM_IMAGE_TYPE (TYPENAME varchar(400), TYPENO varchar(400));
create table if not exists SURVEY_DUTY (USERID varchar(400), BEGINDATE varchar(400), ENDDATE varchar(400));

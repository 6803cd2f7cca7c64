-- Tables that several parts use, with every column any part's SQL names.
create table if not exists ACCT_FEE_INFO (SerialNo varchar(40) primary key, ObjectNo varchar(40), ObjectType varchar(40), FeeType varchar(20), FeeProportior decimal(24,6), FeePaymentType varchar(20), FeeCalType varchar(10), FeeChargeFlag varchar(10), FeeAccountNo varchar(40), FeeBalance decimal(24,6), FeeDefualtDate varchar(10), OriginationFeeDelay varchar(20), InputUserID varchar(32), InputOrgID varchar(32), InputDate varchar(10), SegEndDate varchar(10), SegBeginDate varchar(10), FeeEndDate varchar(10), FeeMFOrgID varchar(32), FeeAccountName varchar(80), Currency varchar(10), Status varchar(10), BankFlag varchar(10), ACCOUNTFLAG varchar(10), PAYMETHOD varchar(20), ISINTERMEDIARYFEE varchar(10));
create table if not exists ACCT_LOAN (SerialNo varchar(40) primary key, BASerialNo varchar(40),
  BatchStatus varchar(40), BusinessType varchar(40), ContractSerialNo varchar(64), FeeamtBalance decimal(24,6), FINISHDATE varchar(32), LASTINTEDATE varchar(32), LoanStatus varchar(40), Maturitydate varchar(32), Overduedays varchar(400), OverdueFineBalance decimal(24,6), PUTOUTDATE varchar(32),
  CUSTOMERID varchar(64));
create table if not exists AHEADWILL_INFO (SerialNo varchar(64) primary key, CustomerName varchar(200), CertID varchar(64), MobileTelephone varchar(32), Flag varchar(10), AuthorReason varchar(10), RelativeLoanSerialNo varchar(64), DspcRelativeSerialNo varchar(64), BusinessType varchar(32), InputOrgID varchar(32), SalesManager varchar(32), SalesManagerID varchar(64), BusinessSum varchar(32), InputUserID varchar(64), InputDate varchar(32), Channel varchar(32), IsDspc varchar(2), CertType varchar(32), LineID varchar(64), PartnerName varchar(200), FamilyProvinces varchar(400), Attribute0 varchar(32), Attribute1 varchar(32), EmailFlag varchar(2), IsGrap varchar(2), GrapInputOrgID varchar(32), GrapInputDate varchar(32), GrapInputUserID varchar(32), SalesAssistant varchar(64), BusinessAssistant varchar(64), OperateOrgID varchar(32), WorkaddBelongOrg varchar(400), SignAddress varchar(400), GrapSubmitDate varchar(32), EmployeeType varchar(32), WorkProvinces varchar(400), CRMApplyNo varchar(64), SaveDate varchar(32), SaleTeamID varchar(64), OperateUserID varchar(64), SalesmanagerPhone varchar(32), GrapSubmitOrgID varchar(32), GrapSubmitUserID varchar(32), ECTempSaveFlag varchar(2), PrimaryProduct varchar(32), BizSource varchar(32), CreditReportSource varchar(32), CreditReportSourcePartner varchar(64), PostTitle varchar(32), ReportNo varchar(64)
, BARCODENO varchar(400)
, NEWCUSTOMERTYPE varchar(400)
, QUERYFLAG varchar(400)
, CREDITAUTHFINISHTIME varchar(400)
, AUTHOREMPLOYEETYPE varchar(400)
, AUTHORPOSTTITLE varchar(400)
, CHARGELOTFLAG varchar(400)
, ACCOMPANYQUERYSTATUS varchar(400)
, EMAILDATE varchar(400)
, FACETOSIGNFLAG varchar(400)
, FACETOSIGNUSERID varchar(400)
, FACETOSIGNORGID varchar(400)
, FACETOSIGNDATE varchar(400)
, BACKSIGNUSER varchar(400)
, BACKSIGNDATE varchar(400)
, BACKSIGNORG varchar(400)
, CANCELRESON varchar(400)
, CANCELTIME varchar(400)
, SALEREACHFLAG varchar(400)
, QUERYUSERID varchar(400)
, QUERYORGID varchar(400)
, QUERYDATE varchar(400)
, RETURNTOIMAGETIME varchar(400)
, PRESCOREISOK varchar(400)
, RESIGNFLAG varchar(400)
, RESIGNSTATUS varchar(400)
, RESIGNHANDLER varchar(400)
, REPORTNOSENDTOBANK varchar(400)
, SPOUSENAME varchar(400)
, WECHATACCOUNTNO varchar(400)
, SCORELEVEL varchar(400)
, NEWRISKLEVEL varchar(400)
, CREDITSCORE1 varchar(400)
, CREDITSCORE2 varchar(400)
, FRAUDSCORE1 varchar(400)
, FRAUDSCORE2 varchar(400)
, PURPOSETYPE varchar(400)
, CHILDFLAG varchar(400)
, FAMILYSTATUS varchar(400)
, EDUCATIONEX varchar(400)
, LOANTERM integer
, INTENTIONBUSINESSSUM decimal(24,6)
, CAUTIONINFO varchar(400)
, SPOUSEID varchar(400)
, CHANNEL_COMPANY varchar(400)
, CHANNELDEPUTY_NAME varchar(400)
, CHANNELDEPUTY_CERTID varchar(400)
, CHANNELDEPUTY_TELEPHONE varchar(400)
, WORKCORP decimal(24,6)
, ISFICOSCOREWANTED varchar(400)
, CHARGELOTTEMPSAVE varchar(400)
, IMPORTREPORTTIME varchar(400)
, CHARGELOTDATE varchar(400)
, TELEPHONE varchar(400)
, NATIVEADD varchar(400)
, REASONCODE varchar(400)
, GATHERINGCARDID varchar(400)
, REMARK varchar(400)
, SALEREACHUSERID varchar(400)
, SALEREACHORGID varchar(400)
, SALEREACHDATE varchar(400)
, CHARGELOTUSERID varchar(400)
, CHARGELOTORGID varchar(400)
, SEX varchar(400)
, CUSTOMERLOCATION varchar(400)
, EDUEXPERIENCE varchar(400)
, MARRIAGE integer
, CERTIFICATEDUEDATE varchar(400)
, LOCALHOUSEFLAG varchar(400)
, FAMILYZIP varchar(400)
, QQACCOUNTNO varchar(400)
, ISCERTTELEPHONE varchar(400)
, PERSONALTYPE varchar(400)
, WORKNATURE varchar(400)
, WORKBEGINDATE varchar(400)
, INDUSTRYAGE integer
, HEADSHIP varchar(400)
, POSIONLEVEL varchar(400)
, HRCONTACTS varchar(400)
, HRZONE varchar(400)
, WORKZIP varchar(400)
, OWNINGCAR varchar(400)
, MONTHINCOME decimal(24,6)
, EMAILADD varchar(400)
, FIRSTTEL varchar(400)
, FIRSTEMAIL varchar(400)
, TEMPSAVEFLAG varchar(400)
, DEPARTMENT varchar(400)
, OCCUPATION varchar(400)
, UNITKIND varchar(400)
, REGISTERFINANCING varchar(400)
, WORKADD varchar(400)
, CORPAREA varchar(400)
, WORKTEL varchar(400)
, CORPEXTENSION varchar(400)
, MONTHCASHOUT varchar(400)
, LOCALYEAR varchar(400)
, SOCIALINSURANCEFLAG varchar(400)
, FAMILYADD varchar(400)
, HOUSEZONE varchar(400)
, HOUSEAREA varchar(400)
, FAMILYTEL varchar(400)
, UPDATEDATE varchar(400)
, FAMILYNAME varchar(400)
, FAMILYRELATIONSHIP varchar(400)
, FAMILYRELATIONPHONE varchar(400)
, FAMILYTELEPHONE varchar(400)
, NOFAMILYNAME varchar(400)
, NOFAMILYRELATIONSHIP varchar(400)
, NOFAMILYMOBILETELEPHONE varchar(400)
, NOFAMILYTELEPHONE varchar(400)
, OCCURTYPE varchar(400)
, MAINRETURNTYPE varchar(400)
, RETURNPERIOD integer
, CURRENCY varchar(400)
, PURPOSE varchar(400)
, OTHERPURPOSE varchar(400)
, PAYMENTMODE varchar(400)
, PAYMENTCARDID varchar(400)
, ACCOUNTREPAYBANK varchar(400)
, ACCOUNTREPAYBANKID varchar(400)
, GATHERINGNAME varchar(400)
, ACCOUNTINBANK varchar(400)
, ACCOUNTINSUBBANK varchar(400)
, ACCOUNTINSUBBANKID varchar(400)
, CITY varchar(400)
, BANKCODE varchar(400)
, ADJUSTRATETYPE varchar(400)
, ACOUNTREPAYNAME varchar(400)
, ACCESSORYMATERIAL varchar(400)
, OTHERACCESSORYMATERIAL varchar(400)
, SCHOOLNO varchar(400)
, EDUDEGREE varchar(400)
, GRADUATETIME varchar(400)
, PHASEOPINION varchar(400)
, FINISHREMARK varchar(400)
, FINISHTIME varchar(400)
, KINSFOLK_CORP_AREA varchar(400)
, TELAREA varchar(400)
, UNITKINDCODE varchar(400)
, OCCUPATIONCODE varchar(400)
, CHANGEPARTNERTIME varchar(400)
, INTRODUFACETIME varchar(400)
, PERFECTFACETIME varchar(400)
, TOTALWORKDATE varchar(400)
, UNITFAXAREACODE varchar(400)
, UNITFAXZONE varchar(400)
, MONTHLYINCOMEPAYMENTS varchar(400)
, SPOUSEPHONE varchar(400)
, ISSPOUSEAWARE varchar(400)
, ISFAMILYAWARE varchar(400)
, ISNOFAMILYAWARE varchar(400)
, WORKMATENAME varchar(400)
, WORKMATEPHONE varchar(400)
, ISWORKMATEAWARE varchar(400)
, HRCORP_AREA varchar(400)
, NATIVEPLACE varchar(400)
, ENTERPCUSTOMERNAME varchar(400)
, ENTERPCERTTYPE varchar(400)
, ENTERPCERTID varchar(400)
, BUSINESSLICENSE varchar(400)
, EXPIRYDATE varchar(400)
, STAFFNUMBER varchar(400)
, REGISTERCAPITAL varchar(400)
, OPERATINGSITEOWNERSHIP varchar(400)
, INDUSTRYSTARTDATE varchar(400)
, PROJECTNO varchar(400)
, DOWNTIME varchar(400)
, LOANSCHEMECODE varchar(400)
, ACTIVECREDITSERIALNO varchar(400)
, ORIGINALLOANAMOUNT decimal(24,6)
, PRINTFLAG varchar(400)
, READCARDDATE varchar(400)
, IMPORTERUSERID varchar(400)
, HOUSECERTIFICATE varchar(400)
, HOUSEADDRESS varchar(400)
, HOUSEPROPERTY varchar(400)
, GUARANTY varchar(400)
, OWNEDAMOUNT decimal(24,6)
, OWNEDPROPORTION decimal(24,6)
, HOUSEACREAGE integer
, AVERAGEPRICE decimal(24,6)
, HOUSECERTIFICATE2 varchar(400)
, HOUSEADDRESS2 varchar(400)
, HOUSEPROPERTY2 varchar(400)
, GUARANTY2 varchar(400)
, OWNEDAMOUNT2 varchar(400)
, OWNEDPROPORTION2 varchar(400)
, HOUSEACREAGE2 varchar(400)
, AVERAGEPRICE2 varchar(400)
, HOUSEADDRESSDETAIL varchar(400)
, HOUSEADDRESSDETAIL2 varchar(400)
, REGIONID varchar(400)
, REGIONNAME varchar(400)
, SUBMITFLAG varchar(400)
, REGISTADDRESS varchar(400)
, RECKONMONTHLYINCOME decimal(24,6)
, RETURNCOMPANYID varchar(400)
, RETURNFLAG varchar(400)
, ELECTRONICCREDITBANKID varchar(400)
, ELECTRONICCREDITBANKACCOUNT integer
, ELECTRONICCREDITMOBILEPHONE varchar(400)
, ELECTRONICCREDITSMSCODE varchar(400)
, ELECTRONICCREDITPOSCODE varchar(400)
, ELECTRONICCREDITCARDAMOUNT decimal(24,6)
, EXCLUSIVETYPENO varchar(400)
, SPOUSE_ID_TYPE varchar(400)
, ELECTRONICCREDITBANKCARDNO varchar(400)
, ELECTRONICCREDITBANK varchar(400)
, AREAORGID varchar(400)
, BUSINESSCHANNEL varchar(400)
, PRESCOREFLAG varchar(400)
, PRESCOREUSERID varchar(400)
, PRESCOREDATE varchar(400)
, PRESCOREORGID varchar(400)
, REASONCODEREMARK varchar(400)
, REPORTSTATUS varchar(400)
, REPORTMSG varchar(400)
, HRAREA varchar(400)
, SCORESTATUS varchar(400)
, SCOREFLAG varchar(400)
, NATION varchar(400)
, BORN varchar(400)
, ADDRESS varchar(400)
, ISSUEDAT varchar(400)
, EFFECTEDDATE varchar(400)
, EXPIREDDATE varchar(400)
, ADDRESSID varchar(400)
, ADDRESSNAME varchar(400)
, NATIONALITY varchar(400)
, ISCYCLICALLOAN varchar(400)
, PUTOUTTYPE varchar(400)
, RELATIVECREDITNO varchar(400)
, CYCLETERM integer
, AUTHORTYPE varchar(400)
, ISSCORE decimal(24,6)
, CYCLEBALANCE decimal(24,6)
, CREDITINSTALLMENTFLAG varchar(400)
, LOSETYPE varchar(400)
, AUTHORIZEDDEBITCHANNELS varchar(400)
, NAMEUSEDBEFORE varchar(400)
, EFFECTIVEDATE varchar(400)
, PARTNERMANAGERID varchar(400)
, REMARK1 varchar(400)
, REMARK2 varchar(400)
, SCOREEMAILSTATUS varchar(400)
, PROVIDENTFUND varchar(400)
, ENROLL varchar(400)
, TAKENCASE varchar(400)
, CREDITFARMER varchar(400)
, YEARINCOME decimal(24,6)
, CHILDRENWHETHERLOCALSCHOOL varchar(400)
, CHANNEL_REMARK varchar(400)
, FAMILYMONTHINCOME decimal(24,6)
, BACKCARDFLAG varchar(400)
, INSCARDFLAG varchar(400)
, INITIALACCOUNTMANAGER varchar(400)
, FACETORETURNFLAG varchar(400)
, CHARGELOTSTATE varchar(400)
, FACETOSIGNRETURNDATE varchar(400)
, ANTIFRAUD_005 varchar(400)
, RECEIVEINPUT_006 varchar(400)
, VISAINPUT_009 varchar(400)
, CHECKACTIVATION_010 varchar(400)
, CREDITRESULT_013 varchar(400)
, APPROVERESULT_014 varchar(400)
, CHECKACTIVATION varchar(400)
, VISAINPUT varchar(400)
, RELEVANCECREDIT varchar(400)
, MAINBORROWERTHREE varchar(400)
, EXPORTFLAG varchar(400)
, SENDQUERYUSER varchar(400)
, OVERNUMBERFLAG varchar(400)
, FORCEQUERYCREDITREPORT varchar(400)
, RESIGNTIME varchar(400)
, HOUSEHOLDFROM varchar(400)
, CUSTOMERCERTSTARTINGDATE varchar(400)
, ACCOUNTREPAYBANKCALL varchar(400)
, ACCOUNTINSUBBANKCALL varchar(400)
, INDUSTRYLONGTH varchar(400)
, SHARESRATIO decimal(24,6)
, ANNUALSALES varchar(400)
, FAMILYSIZE varchar(400)
, POSITION varchar(400)
, POLITICALFACE varchar(400)
, COUNTRY varchar(400)
, REPORTCREATETIME varchar(400)
, DETAILEDHOUSEADD varchar(400)
, HOUSEFLAG varchar(400)
, HOUSEPROVINCES varchar(400)
, PICKNUMBERDATE varchar(400)
, ENGINENODE varchar(400)
, RETRYCOUNT integer
, ISFAIL varchar(400)
, ISCOMMONBORROWER varchar(400)
, PRODUCTSCORELEVEL varchar(400)
, RISKFLAG varchar(400)
, MAINBORROWERTHREE_003 varchar(400)
, RELEVANCETHREE_007 varchar(400)
, RELEVANCECREDIT_008 varchar(400)
, TESTFLAG varchar(400)
, IDENTITYVERIFICATIONFREQUENCY varchar(400)
, IDENTITYVERIFICATIONREMARK varchar(400)
, FINANCINGGUARANTEE varchar(400)
);
create table if not exists ANALYST_INFO (ObjectNo varchar(64), CreditFinalSum decimal(24,6),
  LtvValue decimal(24,6), ObjectType varchar(40), PrePayConfirmed varchar(400), RelativeLtv varchar(400), SerialNo varchar(64)
, BUDGETRETURNRATE decimal(24,6)
, MONTHPAY decimal(24,6)
, DEBTRATE decimal(24,6)
, CHECKBUSINESSSUM decimal(24,6)
, CUSTOMERBUSINESSSUM decimal(24,6)
, RATEFLOAT decimal(24,6)
, ACCOUNTFEE decimal(24,6)
, EDUFEE decimal(24,6)
, EDUMRATIO decimal(24,6)
, ACCOUNTRATIO decimal(24,6)
, AHEADRATIO decimal(24,6)
, HOUSEPRICETYPE varchar(400)
, RATERATIO decimal(24,6)
, SOLID_DAY_RATE_FINAL varchar(400)
, CHECK_BUSINESSSUM decimal(24,6)
, ORIGINALPAYMENT decimal(24,6)
, ALLFINANCEMONTHPAY decimal(24,6)
, FINANCEPAY varchar(400)
, PAFINANCESUM decimal(24,6)
, ALLFINANCESUM decimal(24,6)
, INPUTUSER varchar(400)
, INPUTDATE varchar(400)
, BUSINESSMONEY decimal(24,6)
, PERSONALINCOMEMONTHLY decimal(24,6)
, WORKCONDITION varchar(400)
, MAX_CREDIT_LOAN_TERM integer
, SERVEFEE decimal(24,6)
, ORIGINALVOUCHTYPE varchar(400)
, ADJUSTMENTSUM decimal(24,6)
, CHECKCUSTOMERTYPE varchar(400)
, REPAYCAPACITYIND varchar(400)
, EXECUTIONRATE decimal(24,6)
, RISKFLAG varchar(400)
, REPAYCAPACITYENT varchar(400)
, LOANPAYMENT decimal(24,6)
, CREDITRECORD varchar(400)
, GUARANTIESPOINT varchar(400)
, GUARANTIESADDEDPOINT varchar(400)
, GRADUATYEAR varchar(400)
, SHIPLEVEL varchar(400)
, BUDGETRETURNTERM integer
);
create table if not exists APPLY_LOAN_INFO (SerialNo varchar(64) primary key, CustomerID varchar(64), InputTime varchar(32), LoanStatus varchar(10), UpdateTime varchar(32), SignDate varchar(32), IsSign varchar(2), ApplyAmount varchar(32), ApproveAmount varchar(32), ApproveDate varchar(32), ApproveResult varchar(32), ApproveBusinessType varchar(32), ApproveLoanTerm varchar(32), PutoutAmount decimal(24,2), PutoutDate varchar(32), LoanTerm varchar(32), IsVerify varchar(2), UserID varchar(32), ChannelCode varchar(32), ProductPre varchar(2)
, TRUSTEFLAG varchar(400)
, EXPORTFLAG varchar(400)
, EXPORTDATE varchar(400)
, SIGNAMOUNT decimal(24,6)
, COMMISIONSCALE varchar(400)
, CHECKDATE varchar(400)
, COMMISSIONLEVEL varchar(400)
, ORGID varchar(400)
, CONFIRMRESULT varchar(400)
, RELATIONCOUNT integer
, COOPERATEUSERID varchar(400)
, SENDFLAG varchar(400)
, REJECT varchar(400)
, ISREPRODUCT varchar(400)
, ISSUBMITINTERVIEW varchar(400)
, BUSINESSSUM decimal(24,6)
, POSTTITLE varchar(400)
, QUERYORG varchar(400)
, LASTHANDLEDATE varchar(400)
, RELATIONTIME varchar(400)
, NORMALUSERID varchar(400)
, CHANNEL varchar(400)
, CHANNELCOMMISIONSCALE varchar(400)
, PRECOMMISSION varchar(400)
, ISSMALL varchar(400)
, FIRSTCALCSCORETIME varchar(400)
, APPLYLOANTERM integer
, CONFIRMDATE varchar(400)
, INTERVIEWCENTER varchar(400)
, ISPRECALULATION varchar(400)
, USERNAME varchar(400)
, INPUTUSER varchar(400)
, UPDATEUSER varchar(400)
, QUERYMODE varchar(400)
, ALLOTDATE varchar(400)
, QUERYUSERID varchar(400)
, FLAG varchar(400)
, PRORULELOG varchar(400)
, QUERYOR varchar(400)
, CUSTOMMESSAGE integer
, TEMPLATEMESSAGE integer
);
create table if not exists ARCHIVES_RELATIVE (ObjectType varchar(40), ObjectNo varchar(40), KeepingIndex varchar(40),
  InputDate varchar(32), SerialNo varchar(64), Status varchar(40)
, UPDATEDATE varchar(400)
, MANSTATUS varchar(400)
, UNLOADDATE varchar(400)
, UPDATEUSERID varchar(400)
);
create table if not exists AWE_GROUP_CATALOG (GroupID varchar(64) primary key, GroupName varchar(200), ClassifyID varchar(64), SearchType varchar(20), DisplayType varchar(20), IsInUse varchar(10), Remark varchar(400), DefaultPage varchar(64), Attribute1 varchar(200), Attribute2 varchar(200), Attribute3 varchar(200), Attribute4 varchar(200), Attribute5 varchar(200), InputOrg varchar(32), InputUser varchar(32), InputTime varchar(20), UpdateUser varchar(32), UpdateTime varchar(20));
create table if not exists AWE_GROUP_ITEM (GroupID varchar(64), ItemNo varchar(64), ItemName varchar(200), ParentNo varchar(64), URL varchar(400), DefaultPage varchar(10), SortNo varchar(32), IsInUse varchar(10), Params varchar(400), CheckMethod varchar(200), Attribute1 varchar(200), Attribute2 varchar(200), Attribute3 varchar(200), Attribute4 varchar(200), Attribute5 varchar(200), InputOrg varchar(32), InputUser varchar(32), InputTime varchar(20), UpdateUser varchar(32), UpdateTime varchar(20), Remark varchar(400), primary key (GroupID, ItemNo));
create table if not exists BACK_BILL (PutOutNo varchar(400), BillNo varchar(400), Currency varchar(400), BillType varchar(400), STerm INTEGER, AheadNum INTEGER, Term INTEGER, PayDate varchar(400), AccDate varchar(400), PayCurrentCorp DECIMAL(24,6), ActualCurrentCorp DECIMAL(24,6), PayInte DECIMAL(24,6), ActualInte DECIMAL(24,6), PayDefaultCorp DECIMAL(24,6), PayInnerInte DECIMAL(24,6), ActualDefaultCorp DECIMAL(24,6), ActualInnerInte DECIMAL(24,6), PayOverdueCorp DECIMAL(24,6), PayOutInte DECIMAL(24,6), ActualOverdueCorp DECIMAL(24,6), ActualOutInte DECIMAL(24,6), PayInnerInteFine DECIMAL(24,6), PayOutInteFine DECIMAL(24,6), ActualInnerInteFine DECIMAL(24,6), ActualOutInteFine DECIMAL(24,6), Poundage DECIMAL(24,6), DeductAccNo varchar(400), DeductAccNo1 varchar(400), DeductAccNo2 varchar(400), BillStatus varchar(400), SerialNo varchar(400), SendDate varchar(400), ReturnChannel varchar(400), AccountFlag varchar(400), OverDueInte DECIMAL(24,6), LoanBalance DECIMAL(24,6), AccountFee DECIMAL(24,6), OperateUserID varchar(400), OrgID varchar(400), AccountOpenFee DECIMAL(24,6), LoanTrustFee DECIMAL(24,6), BankFlag varchar(400), ActualInteFine DECIMAL(24,6), BillKind varchar(400), AccUser varchar(400), GjjTransSerialNo varchar(400), PayBankInte DECIMAL(24,6), ActualBankInte DECIMAL(24,6), HasPay varchar(400), PayAmount1 DECIMAL(24,6), ActualPayAmount1 DECIMAL(24,6), PayMoney DECIMAL(24,6), ActualPayMoney DECIMAL(24,6), dcPayCorp DECIMAL(24,6), dcActualCorp DECIMAL(24,6), dcPayInte DECIMAL(24,6), dcActualInte DECIMAL(24,6), dcPayInnerFine DECIMAL(24,6), dcActualInnerFine DECIMAL(24,6), dcPayOutFine DECIMAL(24,6), dcActualOutFine DECIMAL(24,6), dcPayDate varchar(400), dcStatus varchar(400), DEFERMANAGERFEE DECIMAL(24,6), MANAGERFEEINTE DECIMAL(24,6), DEFERCONSULTFEES DECIMAL(24,6), MANAGERFEECORP DECIMAL(24,6), FreePayAmount DECIMAL(24,6), FreeConsultAmount DECIMAL(24,6), FreePayCorp DECIMAL(24,6), FreePayInte DECIMAL(24,6), FreeBankPayCorp DECIMAL(24,6), FreeBankPayInte DECIMAL(24,6), BatchSerialNo varchar(400), TRANSCHANNEL varchar(400), RelativeBillNo varchar(400), ConsultFee DECIMAL(24,6), ActualconsultFee DECIMAL(24,6), orgpayamount DECIMAL(24,6), orgactualpayamount DECIMAL(24,6), TransFlag varchar(10), LastTransDate varchar(10), INTESUBJECTNO varchar(400)
, PAYINTEPENALTY decimal(24,6)
, SPAYINTEPENALTY decimal(24,6)
, PAYCOMPOUNDINTE decimal(24,6)
, SPAYCOMPOUNDINTE decimal(24,6)
);
create table if not exists BANK_INFO (BankNo varchar(80), BankName varchar(80), BankCardNo varchar(80), YS_BankCode varchar(80), Capital varchar(80), Area varchar(80), KFTBANKCODE varchar(400), PABANKCODE varchar(400), BankCodeSub varchar(400));
create table if not exists BANK_RECORDS (BatchNo varchar(40), SerialNo varchar(40)
, INPUTDATE varchar(400)
, TRANSBANK varchar(400)
, TRANSACCTNO varchar(400)
, SUBJECTNO varchar(400)
, TRANSDATE varchar(400)
, TRANSTIME varchar(400)
, TRANSSERIALNO varchar(400)
, CERTNO varchar(400)
, DEBITAMT decimal(24,6)
, CREDITAMT decimal(24,6)
, OPPBANKNAME varchar(400)
, OPPBANKNO varchar(400)
, OPPACCTNO varchar(400)
, OPPACCTNAME varchar(400)
, DIGEST varchar(400)
, REMARK varchar(400)
, PURPOSE varchar(400)
, REMARK1 varchar(400)
, REMARK2 varchar(400)
, REMARK3 varchar(400)
, INPUTUSERID varchar(400)
, BALANCE decimal(24,6)
);
create table if not exists BLACK_INFO (SerialNo varchar(40) primary key, CustomerID varchar(32), Status varchar(2),
  AddinReason varchar(4000), BeginDate varchar(32), CertId varchar(64), CertType varchar(40), CustomerName varchar(400), CustomerType varchar(40), InputDate varchar(32), InputOrgId varchar(64), InputUserId varchar(64), Resources varchar(400));
create table if not exists BUSINESS_APPLY (SerialNo varchar(64) primary key, CustomerID varchar(64), ApproveResult varchar(40), BusinessType varchar(32), LoanTerm int, InputDate varchar(32), ApproveStatus varchar(40), Status varchar(40), Updated_Date timestamp, AccountType varchar(40), Prejudicationstate varchar(40), Is_Apply_Again varchar(40), OperateOrgID varchar(32), VouchType varchar(40), CTogetherBorrower int, CSinglnAssure int, CGuarantyPeople int, TempSaveFlag varchar(2), LoanRelaContractNo varchar(40), ReturnPeriod varchar(40), MainReturnType varchar(40), SaleTeamID varchar(32), OperateUserID varchar(32), AdjustRateType varchar(40), BAR_CODE_NO varchar(80), BusinessSum decimal(24,6), CTS_TASK_ID varchar(40), LineID varchar(40), CreditReportSource varchar(40), CreditReportSourcePartner varchar(40), AuthorReason varchar(4000), BUSINESSASSISTANT varchar(400), CHANNEL varchar(400), CHANNELDEPUTY_CERTID varchar(400), CHANNELDEPUTY_NAME varchar(400), CHANNEL_COMPANY varchar(400), CUSNAME varchar(400), CUSTOMERNAME varchar(400), FIELDRESULT varchar(400), FORMERSERIALNO varchar(400), INPUTORGID varchar(400), ORIGINALPIPEDOORID varchar(400), PARTNERNAME varchar(400), PURPOSE varchar(400), SIGNSERIALNO varchar(400), DealerID varchar(40), PoundageRate decimal(12,6),
  Appointed_Dept varchar(400), ApproveDate varchar(32), ApproveLevel varchar(40), ApproveReason varchar(4000), ApproveSum decimal(24,6), ApproveTerm varchar(400), BANKFLAG varchar(40), BaserateType varchar(40), businessKind varchar(40), BusinessRate decimal(24,6), CarLoanSum decimal(24,6), Contract_Confirmed varchar(400), Created_By varchar(400), Created_Date varchar(32), CreditRecord varchar(400), CUSTOMERCOLUMNTYPE varchar(40), Customer_service_um varchar(400), CustServiceId varchar(64), CustServiceMail varchar(400), CustServiceName varchar(400), CustServiceTel varchar(64), Fee1Rate decimal(24,6), Fee2Rate decimal(24,6), FineRate decimal(24,6), FLAG varchar(40), FlowNo varchar(64), InputUserId varchar(64), IsPrepinte decimal(24,6), IsVerifyCard varchar(400), LENDUSE varchar(400), LoanAmount decimal(24,6), LoanRate decimal(24,6), LoanSum decimal(24,6), LoanTermFlag varchar(40), Loan_Bank_No varchar(64), Loan_Card_No varchar(64), Loan_Card_Status varchar(40), LXF_ID varchar(64), MarketUnit varchar(400), NRELATIVECONTRACTNO varchar(64), ObjectNo varchar(64), ObjectType varchar(40), PhaseName varchar(400), PhaseNo varchar(64), Process_Dept varchar(400), ProjectName varchar(400), RateAdjustType varchar(40), RateCode varchar(64), RateFloat varchar(400), RateFloatType varchar(40), RateMode varchar(40), RepaymentMethod varchar(400), Sales_Channel varchar(400), SALES_UM_ID varchar(64), SCCUSERID varchar(64), SchemeNo varchar(64), SCHEMENOFALG varchar(400), Sync_Status varchar(40), SystemResult varchar(40), UpDated_By varchar(400), UserID varchar(64), VERIFY_CONTACTS varchar(400),
  Current_Opr varchar(64),
  Company varchar(64),
  Appointed_Date timestamp,
  CustomerType varchar(40), CycleFlag varchar(40), PRODUCTSUBCLASS varchar(400), SIGNEDPLACE varchar(400),
  CARDOPENCITY varchar(400), CUSTSERVICERemark varchar(4000), IS_FAMILY_KNOW varchar(400), LFX_REQ_ID varchar(64)
, ISCUSTOMERFLAG varchar(400)
, LOANPREFERENCE varchar(400)
, PREAPPROVERID varchar(400)
, PAYMENTCARDID varchar(400)
, OTHERDATUM varchar(400)
, HOUSEADDRESS varchar(400)
, ISDEALING varchar(400)
, ADDPAPERUSERID varchar(400)
, KEYMSGFLAG varchar(400)
, UNIONFLAG varchar(400)
, PAYTYPE varchar(400)
, AHEADRATIO decimal(24,6)
, SAVETYPE varchar(400)
, BUSINESSSUBTYPE varchar(400)
, RELATIVEGJJNO varchar(400)
, CYCLERATIO decimal(24,6)
, CONTINUETERM integer
, RELATIVECONTINUENO varchar(400)
, THIRDID varchar(400)
, PRIMARYPRODUCT varchar(400)
, INTENTIONBUSINESSSUM decimal(24,6)
, PHONECHECKCONCLUSIONCODE varchar(400)
, CREDITLEVEL varchar(400)
, CREDITSCOPE varchar(400)
, HOUSECERTIFICATE varchar(400)
, CHANNELDEPUTY_TELEPHONE varchar(400)
, FLOATBALANCE decimal(24,6)
, ORDERNO varchar(400)
, ACCOUNTEXPENSES varchar(400)
, COMMISSIONFEE decimal(24,6)
, BACKFEE decimal(24,6)
, UPDATEDATE varchar(400)
, APPLYTYPE varchar(400)
, OCCURTYPE varchar(400)
, DESFLAG varchar(400)
, SIGNUSERID varchar(400)
, FLAG4 varchar(400)
, PROCESSSIGN varchar(400)
, SIGNDATE varchar(400)
, EXCLUSIVETYPENO varchar(400)
, SIGNADDRESS varchar(400)
, ORIGINALTRANSFERID varchar(400)
, SURVEYRESULT varchar(400)
, FIRSTREVIEWFLAG varchar(400)
, RULEFLAG varchar(400)
, HANDUSERID varchar(400)
, RESTRUCTURE varchar(400)
, SALECHANNELID varchar(400)
, RETURNFLAG varchar(400)
, RETURNCOMPANYID varchar(400)
, GREENFLAG varchar(400)
, INTRODUCERID varchar(400)
, PUTOUTTYPE varchar(400)
, SUPPORTAUSERID varchar(400)
, SUPPORTBUSERID varchar(400)
, INTRODUCERRATIO decimal(24,6)
, OPERATERATIO decimal(24,6)
, HANDRATIO decimal(24,6)
, PREAPPROVERATIO decimal(24,6)
, SIGNINGMODE varchar(400)
, CREDITLIMITAMOUNTSUM decimal(24,6)
, USEDCREDITLIMITAMOUNTSUM decimal(24,6)
, BUILDING varchar(400)
, ESTATENO varchar(400)
, PROJECTNO varchar(400)
, GOLDFLAG varchar(400)
, BETTERRATEFLAG varchar(400)
, LOADRELABARCODE varchar(400)
, LOANFLAG varchar(400)
, QUERYNUM integer
, HOUSEADDRESS2 varchar(400)
, FUNDSERIALNO varchar(400)
, HOUSECERTIFICATE2 varchar(400)
, FEEMETHOD varchar(400)
, BUYNO varchar(400)
, GREENSETDATE varchar(400)
, SACNNINGUSER varchar(400)
, SEAT varchar(400)
, ISACCUMULATION varchar(400)
, BASERATE decimal(24,6)
, LAYER varchar(400)
, REAL varchar(400)
, CURRENCY varchar(400)
, WORKADDBELONGORG varchar(400)
, DEDUCTACCNO varchar(400)
, HOUSETOTILPRICE decimal(24,6)
, HOUSETOTILPRICE2 varchar(400)
, OWNEDPROPORTION varchar(400)
, OWNEDPROPORTION2 varchar(400)
, RETURNTYPE varchar(400)
, DATATYPE varchar(400)
, PAYMENTMODE varchar(400)
, SCHEMENOFLAG varchar(400)
, GATHERINGNAME varchar(400)
, GATHERINGCARDID varchar(400)
, INPUTCHANNEL varchar(400)
, SUBAPPLYPURPOSE varchar(400)
, CHANNELMODE varchar(400)
, PURPOSETYPE varchar(400)
, ACCOUNTINBANK varchar(400)
, REMARK varchar(400)
, ACCOUNTINFLAG varchar(400)
, PROJECT_CUSTOMER_NAME varchar(400)
, PROJECT_CUSTOMER_NO varchar(400)
, INDUSTRYTYPE varchar(400)
, LOCALAREA varchar(400)
, OTHERPURPOSE varchar(400)
, OTHERBUSINESS varchar(400)
, HOLDBALANCE decimal(24,6)
, CALCTERM integer
, RELATIVEAGGREEMENT varchar(400)
, OTHERVOUCHTYPE varchar(400)
, GUARANTYHOUSE decimal(24,6)
, LOWFLAG varchar(400)
, BAILRATIO decimal(24,6)
, BAILBASERATE decimal(24,6)
, PINGANGUARD varchar(400)
, NOTARIZATIONTYPE varchar(400)
, PROJECTDATE varchar(400)
, CORECOOPERDATEAMT decimal(24,6)
, PROJECTPOSITION varchar(400)
, MATURITYDATE varchar(400)
, CRDID varchar(400)
, APPROVEUSERID varchar(400)
, APPROVEPHASECHOICE varchar(400)
, APPROVEBUSINESSSUM decimal(24,6)
, APPROVEREASONCODE varchar(400)
, APPROVEPHASENO varchar(400)
, FINISHORG varchar(400)
, RELATIVESERIALNO varchar(400)
, ACCOUNTREPAYMENTTYPE varchar(400)
, OUTSIDERECOMMENDCARD varchar(400)
, TERMYEAR varchar(400)
, TERMMONTH varchar(400)
, ACCOUNTREPAYBANK varchar(400)
, OPERATEDATE varchar(400)
, PARTNERMANAGERID varchar(400)
, ACCOUNTINSUBBANK varchar(400)
, ACCOUNTINSUBBANKID varchar(400)
, ACOUNTREPAYNAME varchar(400)
, BUSINESSCURRENCY varchar(400)

, OCCURDATE varchar(400)
, FIRSTRATE decimal(24,6)
);
create table if not exists BUSINESS_CONTRACT (SerialNo varchar(40) primary key, CreditFreezeFlag varchar(40), CustomerID varchar(32), CustomerName varchar(80), BusinessType varchar(32), BusinessSum decimal(24,6), Currency varchar(40), MaturityDate varchar(40), FreezeFlag varchar(40), CycleFlag varchar(40), RelativeAggreement varchar(40), UseSum decimal(24,6), UseBalance decimal(24,6), RelativeSerialNo varchar(64), BASerialNo varchar(40), OccurType varchar(40), BALANCE decimal(24,6), CLASSIFYRESULT varchar(400), CUSTOMERTYPE varchar(400), ISCUSTOMERFLAG varchar(400), MANAGEUSERID varchar(400), OPERATEUSERID varchar(400), PAYMENTCARDID decimal(24,6), PAYTYPE varchar(400), PUTOUTDATE varchar(400), VOUCHTYPE varchar(400), ApproveResult varchar(40), DealerID varchar(40), PoundageRate decimal(12,6), LoanTerm int,
  ActualPutoutSum decimal(24,6), ApplyType varchar(40), BadBalance decimal(24,6), BAInputDate varchar(32), BaseRateType varchar(40), BusinessCurrency varchar(400), BusinessRate decimal(24,6), DullBalance decimal(24,6), EntName varchar(400), FEE1RATE decimal(24,6), FEE2RATE decimal(24,6), FineBalance1 decimal(24,6), FineBalance2 decimal(24,6), FINERATE decimal(24,6), FinishDate varchar(32), GatheringCardID varchar(64), GATHERINGNAME varchar(400), InputDate varchar(32), InPutOrgID varchar(64), InterestBalance1 decimal(24,6), InterestBalance2 decimal(24,6), LOADRELABARCODE varchar(64), LoanTermFlag varchar(40), LufaxID varchar(64), LufaxName varchar(400), LUFAXREQID varchar(64), ManageOrgID varchar(64), Maturity varchar(400), NormalBalance decimal(24,6), ObjectNo varchar(64), ObjectType varchar(40), OperateOrgID varchar(64), OverdueBalance decimal(24,6), OverdueDate varchar(32), OweInterestDate varchar(32), PayCyc varchar(400), PAYMENTCARDNAME varchar(400), phaseNo varchar(64), PutOutSum decimal(24,6), RateFloat varchar(400), RateFloatType varchar(40), RateMode varchar(40), RepaymentMethod varchar(400), REPRICETYPE varchar(40), SealType varchar(40), TermDay varchar(32), TermMonth varchar(400), TermYear varchar(400), UpdateDate varchar(32), WholeConfirmValue decimal(24,6),
  ArtificialNo varchar(64),
  SaleTeamID varchar(64),
  SchemeNo varchar(64)
, SINGLELINELIMIT decimal(24,6)
, OTHERVOUCHTYPE varchar(400)
, BANKFLAG varchar(400)
, PUTOUTTYPE varchar(400)
, CYCLESUM decimal(24,6)
, BAILRATIO decimal(24,6)
, NRELATIVECONTRACTNO varchar(400)
, BUSINESSKIND varchar(400)
, CREDITBEGINDATE varchar(400)
, CREDITENDDATE varchar(400)
, CYCLERATIO decimal(24,6)
, TURNRATIO decimal(24,6)
, PURPOSE varchar(400)
, FEETYPE varchar(400)
, FEEMETHOD varchar(400)
, FAREMONEYTYPE varchar(400)
, ACCOUNTEXPENSES varchar(400)
, PHASETYPE varchar(400)
, APPROVEFLOW varchar(400)
, GRACETERMFLAG varchar(400)
, GRACETERM integer
, PAYMENTMODE varchar(400)
, AHEADRATIO decimal(24,6)
, EDUMFEE decimal(24,6)
, BAR_CODE_NO varchar(400)
, LBCONTRACTSERIALNO varchar(400)
, LINEID varchar(400)
, MAINRETURNTYPE varchar(400)
, SWAHEADPAYDEFAULTITEMSCRIPT varchar(400)
, PROJECTNO varchar(400)
, IFDUNFLAG varchar(400)
, ORIGINALPIPEDOORID varchar(400)
, ORIGINALTRANSFERID varchar(400)
, BUSINESSASSISTANT varchar(400)
, RELATIVECREDITNO varchar(400)
, AHEADPAYDEFAULTITEM varchar(400)
, BUSINESSSUBTYPE varchar(400)
, RETURNPERIOD integer
, SENDFUNDMESSAGEFLAG varchar(400)
, APPROVEDATE varchar(400)
, LOANRELACONTRACTNO varchar(400)
, TRADEBARCODE varchar(400)
, FORMERSERIALNO varchar(400)
, SINGLELINEMAXTERM integer
, BAILACCOUNT integer
, CTOGETHERBORROWER decimal(24,6)
, CSINGLNASSURE decimal(24,6)
, FLAG2 varchar(400)
, CUSTOMERCOLUMNTYPE varchar(400)
, SUBAPPLYPURPOSE varchar(400)
, INPUTCHANNEL varchar(400)
, CREDITMINFLOAT decimal(24,6)
, SINGLEMAXTERM integer
, ONEID varchar(400)
, RATECODE varchar(400)
, RELATIVEGJJNO varchar(400)
, TWOID varchar(400)
, GOLDFLAG varchar(400)
, BETTERRATEFLAG varchar(400)
, FUNDSERIALNO varchar(400)
, ISACCUMULATION varchar(400)
, INDUSTRYTYPE varchar(400)
, ACTUALSTAMPTAX decimal(24,6)
, ISBADNESS varchar(400)
, ACCUMULATIONPUTFLAG varchar(400)
, ACCUMULATIONFINISHFLAG varchar(400)
, BASERATE decimal(24,6)
, BAILBASERATE decimal(24,6)
, INPUTUSERID varchar(400)
, RETURNTYPE varchar(400)
, HOLDBALANCE decimal(24,6)
, CALCTERM integer
, ADJUSTRATETYPE varchar(400)
, OTHERPURPOSE varchar(400)
, LOWFLAG varchar(400)
, PINGANGUARD varchar(400)
, NOTARIZATIONTYPE varchar(400)
, TEMPSAVEFLAG varchar(400)
, FINALAPPROVEUSER varchar(400)
, PRIMARYPRODUCT varchar(400)
, BACKFEE decimal(24,6)
, COMMISSIONFEE decimal(24,6)
, CHANNEL varchar(400)
, GUARANTYHOUSE decimal(24,6)
, OPERATEDATE varchar(400)
, INTRODUCERID varchar(400)
, BUYNO varchar(400)
, ORDERNO varchar(400)

, SALECHANNELID varchar(400)
);
create table if not exists BUSINESS_PL_BATCH (BatchNo varchar(40), PLCreditType varchar(10), Flag varchar(10), Status varchar(10)
, ATTACHMENTNO varchar(400)
, FULLPATH varchar(400)
, RELATIVESERIALNO varchar(400)
, INPUTUSER varchar(400)
, INPUTORG varchar(400)
, INPUTTIME varchar(400)
, MODULENO varchar(400)
, CONTENTTYPE varchar(400)
, CONTENTLENGTH varchar(400)
, FILESAVEMODE varchar(400)
, FILENAME varchar(400)
, FILEPATH varchar(400)
, DOCCONTENT varchar(400)
);
create table if not exists BUSINESS_PUTOUT (SerialNo varchar(40) primary key, ContractSerialNo varchar(40), CustomerID varchar(40), BusinessType varchar(32), OperateOrgID varchar(32), LoanAccount varchar(40), Balance decimal(24,6), OverdueBalance decimal(24,6), DullBalance decimal(24,6), BadBalance decimal(24,6), InterestBalance1 decimal(24,6), InterestBalance2 decimal(24,6), MainOrgID varchar(32), UpdateDate varchar(40), CustomerName varchar(200), UplSerialNo varchar(64), DcStatus varchar(80), OldSerialNo varchar(80), PutOutDate varchar(80), PutOutStatus varchar(80), DeductAccNo varchar(80), AccountRepayBankID varchar(80), SendOrderNo varchar(80), TreatyNo varchar(80), YS_Agreement varchar(80), YSSendOrderNo varchar(80), ApplySerialNo varchar(80), LineID varchar(80), PartnerName varchar(80), AuthorizedDebitChannels varchar(80), BAR_CODE_NO varchar(80), PutOutType varchar(40), BusinessSum decimal(24,2), ACCOUNTINBANK varchar(400), BANKCODE varchar(400), BEGINDATE varchar(400), BUSINESSRATE varchar(400), CITY varchar(400), EXIST_IMAGES varchar(400), GATHERINGCARDID varchar(400), GATHERINGNAME varchar(400), INPUTDATE varchar(400), ISTHIRDDEDUCT varchar(400), LOANTERM varchar(400), MATURITYDATE varchar(400), PAYFEECORP decimal(24,6), PAYFEEINTE decimal(24,6), PURPOSE varchar(400), RECEIPTENTRYDATE varchar(400), SENDDATE varchar(400),
  BusinessCurrency varchar(400), DuebillSerialNo varchar(64), InPutOrgID varchar(64), Maturity varchar(400),
  RelativeSerialNo varchar(40)
, CURRENCY varchar(400)
, LOANTYPE varchar(400)
, BANKFLAG varchar(400)
, OPERATEUSERID varchar(400)
, REASONCODE varchar(400)
, IMAGE_SEQ varchar(400)
, GREENFLAG varchar(400)
, LOANTERMFLAG varchar(400)
, ERRORREASON varchar(400)
, REASONCODEPATH varchar(400)
, BUSINESSSUBTYPE varchar(400)
, MAINRETURNTYPE varchar(400)
, VOUCHTYPE varchar(400)
, BUSINESSKIND varchar(400)
, CREDITSUBTYPE varchar(400)
, RATEFLOAT decimal(24,6)
, PAYMENTMODE varchar(400)
, IMAGE_SEND_STATUS varchar(400)
, APPROVE_STATUS varchar(400)
, IMAGE_SEND_TIME varchar(400)
, PLANSERIALNO varchar(400)
, SENDTIME varchar(400)
, TOPBUSINESSTYPE varchar(400)
, APPROVEENDTIME varchar(400)
, STATUS varchar(400)
, SENDBATCHNO varchar(400)
, RETURNPERIOD integer
, CENSOROPINION varchar(400)
, RETURNTYPE varchar(400)
, DEDUCTACCNO1 varchar(400)
, DEDUCTACCNO2 varchar(400)
, GAINAMOUNT decimal(24,6)
, BASERATETYPE varchar(400)
, GAINCYC varchar(400)
, RATECODE varchar(400)
, RATEMODE varchar(400)
, RATEFLOATTYPE varchar(400)
, BASERATE decimal(24,6)
, HOLDBALANCE decimal(24,6)
, RATEADJUSTTYPE varchar(400)
, DISDATE varchar(400)
, LOANACCNO varchar(400)
, RATEFLOATFLAG varchar(400)
, CALCTERM integer
, STATORGID varchar(400)
, INPUTUSERID varchar(400)
, TRANSFERACCNO varchar(400)
, TRANSFERNAME varchar(400)
, TRANSFERAMOUMT varchar(400)
, GRACETERMFLAG varchar(400)
, GRACETERM integer
, GRACETERMPAY varchar(400)
, APPLYDATE varchar(400)
, PUTOUTCHANNEL varchar(400)
, DSINTEPROPORTION varchar(400)
, SALETEAMID varchar(400)
, DEDUCTACCNOSTATUS varchar(400)
, DEDUCTACCNOOPINION varchar(400)
, PAYNOTICENO varchar(400)
, DEDUCTACCNOISEDIT varchar(400)
, DUNDEPOSITNO varchar(400)
, PUTOUTCARDID varchar(400)
, LIMITSUM decimal(24,6)
, CUSTOMERTYPE varchar(400)
, SENDUSERACCOUNT integer
, CAPITALPAYOUTFLAG varchar(400)
, SCHEMENO varchar(400)
, SETFLAG_DATE varchar(400)
, AS400SETSUM decimal(24,6)
, CANCLEFLAG varchar(400)
, PRINTENDFLAG varchar(400)
, TENCENTACCOUNT integer
, TENCENTSERIALNO varchar(400)
, BUSINESSSUMTENCENT varchar(400)
, PURPOSETYPE varchar(400)
, BWRELATIVENO varchar(400)
, CHANNELDETAIL varchar(400)
, CHECKPRE varchar(400)
, DESFLAG varchar(400)
, EXPOSURELIMIT decimal(24,6)
, LOWFLAG varchar(400)
, QUESTIONARYTYPE varchar(400)
, OTHERPURPOSE varchar(400)
, ANALYSPAR varchar(400)
, CURUSERID varchar(400)
, BANKLOANSERIALNO varchar(400)
, BANKCODENO varchar(400)
, FIRSTREPAYDATE varchar(400)
, BANKPUTOUTSTATUS varchar(400)
, PAYINNERINTE decimal(24,6)
, PAYAMOUNT1 decimal(24,6)
, PAYINNERINTEFINE decimal(24,6)
, PAYOUTINTEFINE decimal(24,6)
, DEDUCT_PART varchar(400)
, SENDAPPLYTIME varchar(400)
, APPROVALBUSINESSTYPE varchar(400)
, COUNTBASE varchar(400)
, DCPAYOUTFINE decimal(24,6)
, DCPAYINNERFINE decimal(24,6)
, PAYOUTFINE decimal(24,6)
, PAYINTEFINE decimal(24,6)
, MEDIATERATE decimal(24,6)
, ISCYCLICALLOAN varchar(400)
, RECORDOFACCOUNT integer
, STOPLOANREASONCODE varchar(400)
, STOPLOANREMARK varchar(400)
, CONSULTFEE decimal(24,6)
, MODIFY_SEQ varchar(400)
, MODIFIED_BUSINESSSUM decimal(24,6)
, MODIFY_TIME varchar(400)
, MODIFY_USERACCOUNT2 varchar(400)
);
create table if not exists BUSINESS_TYPE (TypeNo varchar(400) primary key, TypeName varchar(400), SortNo varchar(400), SubType varchar(400), ApplyDetailNo varchar(400), ContractDetailNo varchar(400), OffApplyDetailNo varchar(400), PutDetailNo varchar(400), BalanceSheetFlag varchar(400), IsInUse varchar(400), CKLSTList varchar(40)
, DECISIONSCRIPT4 varchar(400)
, REMARK varchar(400)
, APPROVEDETAILNO varchar(400)
, ISSTANDARDE varchar(400)
);
create table if not exists CHECKUP_INFO (SerialNo varchar(32) primary key, ObjectType varchar(32), ObjectNo varchar(32), RelativeSerialNo varchar(32), TaskStatus varchar(40), EventType varchar(40), EventType1 varchar(40), EventDescribe varchar(4000), RoleID varchar(32), InputOrgID varchar(32), InputUserID varchar(32), InputDate varchar(40),
  ActualBeginTime varchar(32), Begintime varchar(32), DealOrgID varchar(64), DealUserID varchar(64)
, TASKNO varchar(400)
, ENDTIME varchar(400)
);
create table if not exists CHECK_DATA (CheckNo varchar(64) primary key, ObjectNo varchar(64), CheckTitle varchar(32), CheckContent varchar(4000),
  FROMTYPE varchar(40), INPUTTIME varchar(32), INPUTUSER varchar(400), OBJECTTYPE varchar(40), TASKNO varchar(64)
, INVALIDREASON varchar(400)
, DOWNUSER varchar(400)
, DOWNTIME varchar(400)
, WARDTYPE varchar(400)
, RECHECKRESULT varchar(400)
);
create table if not exists CLASS_METHOD (ClassName varchar(80), MethodName varchar(80), MethodType varchar(20), ReturnType varchar(20), MethodArgs varchar(800), MethodCode varchar(4000), MethodDescribe varchar(400), primary key (ClassName, MethodName));
create table if not exists CL_INFO (LineID varchar(40) primary key, BCSerialNo varchar(40), FreezeFlag varchar(40), Currency varchar(40), LineSum1 decimal(24,6),
  CONFIRMSTATUS varchar(40), CONFIRMTIME varchar(32), CONFIRMUSERID varchar(64), CustomerID varchar(64), CustomerName varchar(400), FLAGE varchar(400), PARENTLINEID varchar(64)
, BUSINESSTYPE varchar(400)
, BASERIALNO varchar(400)
, USABLESUM decimal(24,6)
, APPROVEYEAR varchar(400)
, BAILRATIO decimal(24,6)
, CYCLEFLAG varchar(400)
, LINECONTRACTNO varchar(400)
, BEGINDATE varchar(400)
, ENDDATE varchar(400)
, CLTYPEID varchar(400)
, BAILACCOUNT integer
, CLTYPENAME varchar(400)
, PROJECTNAME varchar(400)
, PUTOUTDEADLINE varchar(400)
, MATURITYDEADLINE varchar(400)
);
create table if not exists CL_INFO_P (LineID varchar(400), clTypeName varchar(400), compdefine varchar(400), compdes varchar(400), deductmode varchar(400), deductpartner varchar(400), notcalinte varchar(400), bankInteModle varchar(400), OrgID varchar(400), ProvideCreditReport varchar(10), COMPADDR varchar(400), ISCALCPRO varchar(400), ISBEHALF varchar(400), PartnerName varchar(400)
, ISACCEPTREMOTESIGNING varchar(400)
, IFNEEDCREDITREPORT varchar(400)
, RELATIVELINEID varchar(400)
, CONSLIMITAMOUNT decimal(24,6)
, BUSSLIMITAMOUNT decimal(24,6)
, INTERFACETYPE varchar(400)
, ACCOUNTNAME varchar(400)
, ACCOUNTNO varchar(400)
, INPUTORG varchar(400)
, ISBANKCORPINT varchar(400)
, CYCLEFLAG varchar(400)
, BANKCORPINTADDR varchar(400)
, AMTSPLITMODES varchar(400)
, CONSULTFLAG varchar(400)
, DASHUACCOUNTRECEIVABLES varchar(400)
, DASHUACCOUNT integer
);
create table if not exists CL_ORG_LIMIT (OrgID varchar(32), LineID varchar(64), LimitStatus varchar(10));
create table if not exists COMPANY_PLAN_INFO (SerialNo varchar(64) primary key, Month varchar(10), OrgID varchar(32), BusinessSum decimal(24,2));
create table if not exists CREDIT_UPLOAD_INFO (SerialNo varchar(64) primary key, FilePath varchar(400), InputOrgID varchar(32), InputUserID varchar(32), InputDate varchar(32), CusName varchar(200), CertID varchar(64), CertType varchar(32), ReportNo varchar(64), ReportCreateTime varchar(32), WordFilePath varchar(400), ApplySerialNo varchar(64), FtpFilePath varchar(400)
, LINEID varchar(400)
, QUERYTYPE varchar(400)
, ORIGINID varchar(400)
);
create table if not exists CREDIT_UPLOAD_INFO_FAIL (SerialNo varchar(64) primary key, FileName varchar(200), FilePath varchar(400), InputOrgID varchar(32), InputUserID varchar(32), InputDate varchar(32), ReportCreateTime varchar(32), WordFilePath varchar(400), ErrorMsg varchar(2000));
create table if not exists CUSTOMER_INFO (CustomerID varchar(64) primary key, CustomerName varchar(200), CustomerType varchar(40), DspcCustomerType varchar(40), CertType varchar(40), CertID varchar(64), InputUserID varchar(32), InputOrgID varchar(32), InputDate varchar(32), Channel varchar(32), MFCustomerID varchar(32),
  Belong varchar(400), CORPTYPE varchar(40), Remark varchar(4000), SerNum decimal(24,6), Status varchar(40)
, LOANCARDNO varchar(400)
, CUSTOMERPASSWORD varchar(400)
, BELONGGROUPID varchar(400)
);
create table if not exists DATAOBJECT_CATALOG (DoNo varchar(64) primary key, DoName varchar(200), JboClass varchar(200), JboWhere varchar(2000), JboOrder varchar(400), Handler varchar(200), DoType varchar(20), DoClass varchar(200), DoDescribe varchar(400), JboFrom varchar(400), JboGroup varchar(400), IsInUse varchar(10), ColCount varchar(10), BusinessProcess varchar(200), ModeID varchar(32), Remark varchar(400));
create table if not exists DATAOBJECT_LIBRARY (DoNo varchar(64), ColName varchar(64), ColHeader varchar(200), ColType varchar(32), ColDefaultValue varchar(200), SortNo varchar(32), ColActualName varchar(60), ColCheckFormat varchar(40), DataScale int, ColAttribute varchar(200), Attribute1 varchar(60), ColIndex varchar(40), ColVisible varchar(40), ColRequired varchar(40), ColReadOnly varchar(40), IsInUse varchar(40), primary key (DoNo, ColIndex));
create table if not exists DATA_COPY (ObjectType varchar(32), DataTo varchar(200), DataFrom varchar(400), IsInUse varchar(10));
create table if not exists DECISIONRESPONSE (SerialNo varchar(64), ApplySerialNo varchar(64), EngineNode varchar(32), IsRecent varchar(2), DecisionResult clob
, FINALRESULT varchar(400)
, ISSYSVETO varchar(400)
, RISKSCORERESULT varchar(400)
, GRADUATEYEAR varchar(400)
, FINALCREDITAMT decimal(24,6)
, TELINVESTFLAG varchar(400)
, EXCEPTIONCODE varchar(400)
, EXCEPTIONPROMPT varchar(400)
, INPUTTIME varchar(400)
, SYSTEMID varchar(400)
, TRADEID varchar(400)
, INVOKETYPE varchar(400)
, CALLBACKPROGRAM varchar(400)
, DECISIONID varchar(400)
, ACCSCCDBMUNS varchar(400)
, ACCSCCSHAUNS varchar(400)
, NLOANCCINQ6M varchar(400)
, INVESTIGATEFLAG varchar(400)
, ATTRIBUTE1 decimal(24,6)
, ATTRIBUTE2 decimal(24,6)
, ATTRIBUTE3 varchar(400)
, ATTRIBUTE4 varchar(400)
, ATTRIBUTE5 varchar(400)
, ATTRIBUTE6 varchar(400)
, FIRSTREVIEWFLAG varchar(400)
, HOUSEPRICETYPE varchar(400)
, PERSONALINCOMEMONTHLY decimal(24,6)
, CRELOANBALANCE decimal(24,6)
, CRELOANPMT varchar(400)
, FICRELOAN varchar(400)
, CARLOANPMT varchar(400)
, MORLOANTYPE varchar(400)
, MORLOANPMT varchar(400)
, CALCREDITAMT decimal(24,6)
, TELINVESTRESULT varchar(400)
, CHNLISGRDTD varchar(400)
, MAXCREDITAMT decimal(24,6)
, FICOSCOREWANTED varchar(400)
, CITYBYWP varchar(400)
);
create table if not exists DLNK_LOANBILL (SerialNo varchar(64) primary key, Trans_ID varchar(64), Trans_Date varchar(10), Customer_Name varchar(200), Customer_CertID varchar(64), Apply_No varchar(64), Contract_Serial varchar(64), UplSerial_No varchar(64), Bill_No varchar(64), Loan_Term varchar(10), Approve_Loan_State varchar(10), Reason_Code varchar(20), Loan_Amount decimal(24,6), Consult_Fee_Collected decimal(24,6), Loan_Channel_Code varchar(64), Input_Date varchar(10), Input_DateTime varchar(20), Update_Flag varchar(2), Deal_Status varchar(2), Error_Status varchar(4), Remark varchar(400)
, UPDATE_DATETIME varchar(400)
, UPDATE_USER_ID varchar(400)
);
create table if not exists DLNK_PAYMENTPLAN (SerialNo varchar(80) primary key, Trans_ID varchar(64), Bill_No varchar(64), Pay_Term int, Contract_Serial varchar(64), Apply_No varchar(64), UplSerial_No varchar(64), Customer_Name varchar(200), Customer_CertID varchar(64), Loan_Channel_Code varchar(64), Pay_Date varchar(10), Pay_Amount decimal(24,6), Due_Loan_Amount decimal(24,6), Due_Loan_Interest decimal(24,6), Manage_Fee_Amount decimal(24,6), Loan_Amount_Rest decimal(24,6), Loan_Amount_Total decimal(24,6), Interest_Rate_Monthly decimal(24,8), Repay_Mode varchar(20), Loan_Star_Date varchar(10), Loan_Expire_Date varchar(10), Remark varchar(400), Deal_Status varchar(2), Error_Status varchar(4), Update_Flag varchar(2), Input_DateTime varchar(20), Update_DateTime varchar(20), Update_User_ID varchar(32));
create table if not exists ECM_PAGE (SerialNo varchar(64) primary key, ObjectType varchar(32), ObjectNo varchar(64), TypeNo varchar(32), DocumentID varchar(400), PageNum varchar(10), ModifyTime varchar(32), ImageInfo varchar(400), OperateUser varchar(32), OperateOrg varchar(32), Remark varchar(400), SubTypeNo varchar(32), SortNo varchar(10)
, PAGEID varchar(400)
, ARCHIVESID varchar(400)
, BIZARCHIVESID varchar(400)
, PAGETYPE varchar(400)
, PAGENAME varchar(400)
, PAGECONTENT varchar(400)
, OPERATETIME varchar(400)
, RETURNREASON varchar(400)
, STATUS varchar(400)
, SENDTOBANKFLAG varchar(400)
, NOSENDBANKFLAG varchar(400)
);
create table if not exists EDOC_DEFINE (EdocNo varchar(40) primary key, EdocName varchar(200), EdocType varchar(32), StamperType varchar(32), FullPathFmt varchar(400), FullPathDef varchar(400), PageCount varchar(40), ContractWord varchar(200), IsInUse varchar(40),
  PrintType varchar(40), SingerPrintType varchar(40), UseArea varchar(400)
, ORGID varchar(400)
, FILENAMEFMT varchar(400)
, TYPENO varchar(400)
, INDEXNO varchar(400)
, PRINTCOPIES varchar(400)
);
create table if not exists EDOC_PRINT (SerialNo varchar(40) primary key, ObjectNo varchar(40), ObjectType varchar(40), EdocNo varchar(40), FileName varchar(200), FullPath varchar(400), ContentType varchar(80), ContentLength varchar(20), PrintCount varchar(10), Status varchar(10), InputTime varchar(20), InputOrg varchar(32), InputUser varchar(32));
create table if not exists EDOC_STAMPER (SerialNo varchar(40) primary key, ObjectNo varchar(40), ObjectType varchar(40), EDocNo varchar(40), RelativeObjectNo varchar(40), RelativeObjectType varchar(40), Status varchar(10), FullPath varchar(400), ContentType varchar(80), ContentLength varchar(20), FileName varchar(200), CFS_TITLE varchar(200), CustomerName varchar(200), CFS_COMMENT varchar(400), CFS_TEMPLATE_ID varchar(40), CFS_SEAL_DESC varchar(200), ArtificialNo varchar(40), Cfs_Seal_Copys varchar(10), InputTime varchar(20), InputOrg varchar(32), InputUser varchar(32), REQ_STAMP_NAME varchar(200), REQ_PRINTER_ID varchar(40), REQ_STAMP_ID varchar(40), CFS_PROPOSER_MANAGER varchar(200), REQ_PRINT_TYPE varchar(20), SendStatus varchar(10), ReqSeq varchar(40), SendMap varchar(4000), RecvMap varchar(4000), DocID varchar(80));
create table if not exists FICOFIAL_MSG_INFO (SerialNo varchar(64) primary key, ApplySerialNo varchar(64), RelativeSerialNo varchar(64), RetryCount varchar(10), Flag varchar(10), IsFail varchar(10), CallBack varchar(400), EngineNode varchar(32), InputTime varchar(32));
create table if not exists FILE_INDEX (IndexNo varchar(40) primary key, IsUsed varchar(40),
  CabinetNo varchar(64), FileType varchar(40), InputDate varchar(32), InputOrg varchar(400), InputUser varchar(400), LocationNo varchar(64), OrgNo varchar(64), SequenceNo varchar(64), SerialNo varchar(64), UpdateDate varchar(32));
create table if not exists FLOW_CATALOG (FlowNo varchar(32) primary key, FlowName varchar(200), FlowType varchar(32), FlowDescribe varchar(400), InitPhase varchar(10), IsInUse varchar(10), Version varchar(10), BaseFlowNo varchar(32), ScriptScenario varchar(80));
create table if not exists FLOW_MODEL (FlowNo varchar(32), PhaseNo varchar(40), Version varchar(40), PhaseName varchar(200), PhaseType varchar(32), PhaseDescribe varchar(4000), ActionScript varchar(2000), PostScript varchar(2000), DecisionScript varchar(200), RiskScanRule varchar(200), StandardTime1 varchar(32), StandardTime2 varchar(32), Costlob varchar(32),
  Attribute9 varchar(400), CustomerID varchar(64), CustomerName varchar(400), DistributeRule varchar(400), DistributeType varchar(40), EffStatus varchar(40), Relationship varchar(400), RelativeID varchar(64), primary key (FlowNo, PhaseNo));
create table if not exists FLOW_OBJECT (ObjectType varchar(32), ObjectNo varchar(32), PhaseType varchar(32), ApplyType varchar(32), FlowNo varchar(32), FlowName varchar(80), PhaseNo varchar(40), PhaseName varchar(80), OrgID varchar(32), OrgName varchar(80), UserID varchar(32), UserName varchar(80), InputDate varchar(40), CurBeginTime varchar(32), CurUserID varchar(32), CurUserName varchar(80), CurOrgID varchar(32), CurOrgName varchar(80),
  CodeNo varchar(64), InputTime varchar(32), InputUser varchar(400), IsInUse varchar(40), Objattribute5 varchar(400), UpdateTime varchar(32), UpdateUser varchar(400)
, CURBEGINDATE varchar(400)
, OBJATTRIBUTE1 varchar(400)
, OBJATTRIBUTE2 varchar(400)
, OBJATTRIBUTE3 varchar(400)
, STREAM_STATUS varchar(400)
, LASTUSERID varchar(400)
, LASTUSERNAME varchar(400)
, LASTORGID varchar(400)
, LASTORGNAME varchar(400)
, LASTPHASENO varchar(400)
, LASTPHASETYPE varchar(400)
, LASTPHASENAME varchar(400)
, LASTBEGINTIME varchar(400)
, LASTENDTIME varchar(400)
, CHECKSERIALNO varchar(400)
, primary key (ObjectType, ObjectNo));
create table if not exists FLOW_OPINION (SerialNo varchar(40), OpinionNo varchar(40), ObjectType varchar(32), ObjectNo varchar(32), PhaseOpinion varchar(4000), PhaseChoice varchar(40), MainReasonCode varchar(32), SubReasonCode varchar(32), PhaseOpinion2 varchar(2000), BusinessSum decimal(24,6),
  ApproveFlag varchar(40), approveMulti varchar(400), ApprovePhaseNo varchar(64), AUTOCOUNT decimal(24,6), Condition3 varchar(400), ConditionFlag3 varchar(400), debtRate decimal(24,6), innerDebtRate decimal(24,6), LoanTerm varchar(400), MANULEVALUATE decimal(24,6), PhaseNo varchar(64), PhaseOpinion1 varchar(400), PhaseOpinion3 varchar(400), ReasonCode1 varchar(400), ReasonCode2 varchar(400), ViolationInfo varchar(400),
  ProvisionInfo varchar(2000),
  CYCLESUM decimal(24,6)
, EDUMFEE decimal(24,6)
, MATURITYDATE varchar(400)
, CONTINUETERM integer
, FLOATBALANCE decimal(24,6)
, RATEFLOAT decimal(24,6)
, RULEFLAG varchar(400)
, CHECK_STREAM_SUM decimal(24,6)
, PROJECT_APPROVE_RATE decimal(24,6)
, CYCLERATIO decimal(24,6)
, EDUMRATIO decimal(24,6)
, CONCLUSIONFLAG varchar(400)
, INPUTUSER varchar(400)
, UPDATEUSER varchar(400)
, INPUTTIME varchar(400)
, INPUTORG varchar(400)
, UPDATETIME varchar(400)
, APPROVEUSERID varchar(400)
, APPROVETYPEMETHOD varchar(400)


, BUSINESSCURRENCY varchar(400)
);
create table if not exists FLOW_TASK (SerialNo varchar(40) primary key, RelativeSerialNo varchar(40), ObjectType varchar(32), ObjectNo varchar(32), PhaseType varchar(32), ApplyType varchar(32), FlowNo varchar(32), FlowName varchar(80), PhaseNo varchar(40), PhaseName varchar(80), OrgID varchar(32), UserID varchar(32), UserName varchar(80), OrgName varchar(80), BeginTime varchar(32), ActualBeginTime varchar(32), EndTime varchar(32), PhaseAction varchar(200), PhaseOpinion varchar(4000), UntreadFlag varchar(2), PhaseChoice varchar(32), PhaseOpinion1 varchar(400), PhaseOpinion2 varchar(400), PhaseOpinion3 varchar(400), PhaseOpinion4 varchar(400), StandardTime1 varchar(32), StandardTime2 varchar(32), Costlob varchar(32), AutoDecision varchar(200), RiskScanResult varchar(200),
  dealFlag varchar(40), OpenDate varchar(32), OpenTime varchar(32), PutupDate varchar(32), PutupReason varchar(4000), PutupUser varchar(400), Remark varchar(4000)
, CHECKLISTRESULT varchar(400)
, STREAM_STATUS varchar(400)
, MAINSERIALNO varchar(400)
, PUTOUTTOTALTIME varchar(400)
, OTHER_PRI varchar(400)
, CHECKSERIALNO varchar(400)
, APPROVECODE varchar(400)
);
create table if not exists FXCHECK_INFO (SerialNo varchar(40) primary key, ContractNo varchar(32), PutOutNo varchar(32), CustomerName varchar(80), BusinessSum varchar(32), Balance varchar(32), AccountData varchar(32), EndDate varchar(10), WatchMethod varchar(80), ExecuteUser varchar(32), ExecuteBusiness varchar(80), WatchThing varchar(400), CreateOrg varchar(32));
create table if not exists GUARANTY_INFO (GuarantyID varchar(40) primary key, GuarantyArea varchar(40), KeepingIndex varchar(40), GuarantyFlag varchar(40),
  AssureName varchar(400), Continued varchar(400), DataReady varchar(400), Date1 varchar(400), Date2 varchar(400), DEALUSERID varchar(64), EVALDATE varchar(32), EvalNetValue decimal(24,6), EVALORGID varchar(64), EVALORGNAME varchar(400), ExchangeFlag varchar(40), GuarantyAddr varchar(4000), GuarantyRate decimal(24,6), GuarantySubType varchar(40), GuarantyType varchar(40), HandOverDate varchar(32), InputOrgID varchar(64), InsurNo varchar(64), InsurSum decimal(24,6), IsCompleted varchar(400), LimitValue decimal(24,6), Location varchar(400), ManStatus varchar(40), MarkIndex varchar(400), ObjectNo varchar(64), PigeonholeNo varchar(64), ReevaluateValue decimal(24,6), registStatus varchar(40), ReinforceFlag varchar(40), SignOrg varchar(400), Status varchar(40), UnLoadReason varchar(4000), UpdateDate varchar(32), UpdateUserID varchar(64),
  ConfirmValue decimal(24,6), GuarantyPrice decimal(24,6), DealPrice decimal(24,6), RightID varchar(64), GuarantyHouseNo varchar(64)
, HOUSETYPE varchar(400)
, ACTIVITYNO varchar(400)
, CARPRICE decimal(24,6)
, GUARANTYNAME varchar(400)
, APPFLAG varchar(400)
, EXCHANGEDATE varchar(400)
, TRACKFREQUENCY varchar(400)
, TRACKREASON varchar(400)
, TRACKDATE varchar(400)
, CONFIRMVALUEBANK decimal(24,6)
, OWNERCOUNT integer
, ATTRIBUTE4 varchar(400)
, DISPATCHDATE varchar(400)
, TASKGENTIME varchar(400)
, DATE3 varchar(400)
, ATTRIBUTE1 decimal(24,6)
, DEPOSITSERIALNO varchar(400)
, REPORTDATE varchar(400)
, CURRENCY varchar(400)
, BUSINESSKIND varchar(400)
, DATE6 varchar(400)
, OWNERTYPE varchar(400)
, OWNERNAME varchar(400)
, ATTRIBUTE2 decimal(24,6)
, ATTRIBUTE3 varchar(400)
, ATTRIBUTE5 varchar(400)
, GUARANTYHOUSE decimal(24,6)
, GUARANTYAMOUNT1 varchar(400)
, GUARANTYDESCRIBE1 varchar(400)
, GUARANTYUSING varchar(400)
, BHAPPENDINFO12 varchar(400)
, HOURSEAREA varchar(400)
, GUARANTYDATE varchar(400)
, INPUTDATE varchar(400)
, INSURREMARK varchar(400)
, HOUSEAREA varchar(400)
, COUNTRYAREA varchar(400)
, PURPOSE varchar(400)
, OTHERRIGHTID varchar(400)
, DATE5 varchar(400)
, INPUTUSERID varchar(400)
, SERIALNO varchar(400)
, PROMISEBANK varchar(400)
, OPENORG varchar(400)
, OUTACCOUNTNO varchar(400)
, INORG varchar(400)
, INBANK varchar(400)
, INACCOUNTNO varchar(400)
, HOLDORG varchar(400)
, HOLDBANK varchar(400)
, HOLDACCOUNTNO varchar(400)
);
create table if not exists GUARANTY_RELATIVE (ObjectType varchar(40), ObjectNo varchar(40), GuarantyID varchar(40), ContractNo varchar(40),
  Channel varchar(400), Status varchar(40), Type varchar(40));
create table if not exists IND_INFO (CustomerID varchar(64) primary key, FullName varchar(200), Sex varchar(40), Birthday varchar(32), CertType varchar(40), CertID varchar(64), FamilyAdd varchar(400), NativeAdd varchar(400), InputUserID varchar(32), InputDate varchar(32), CertificateDueDate varchar(32), MobileTelephone varchar(32), COMMADD varchar(400), CORPAREA decimal(24,6), EMPLOYEETYPE varchar(400), FAMILYTEL varchar(400), HRTELEPHONE varchar(400), ISUSEBANKNO varchar(400), MARRIAGE varchar(400), TRUSTBANKNO varchar(400), WORKADD varchar(400), WORKCORP varchar(400), WORKPROVINCES varchar(400), WORKTEL varchar(400),
  AGE varchar(400), Created_By varchar(400), Customertype varchar(40), EDUEXPERIENCE varchar(400), MobileTelephone2 varchar(400), StaffType varchar(40), Updated_By varchar(400),
  Country varchar(32), EngName varchar(200), FamilyZip varchar(32),
  EMAILADD varchar(400), HABITATION_CITY varchar(400), HABITATION_TYPE varchar(40), HOUSEHOLD_CITY varchar(400), Start_Reside_Date varchar(32)
, NEWCUSTOMERTYPE varchar(400)
, CHILDFLAG varchar(400)
, UPDATEDATE varchar(400)
, UPDATEUSERID varchar(400)
, REGISTADDRESS varchar(400)
, ADDRESS varchar(400)
, NATIVEPLACE varchar(400)
, MONTHINCOME decimal(24,6)
, CARCUSTOMERTYPE varchar(400)
, EDUEXPERIENCEDSPC varchar(400)
, LOCALHOUSEFLAG varchar(400)
, MARRIAGEDSPC varchar(400)
, EDUCATIONEX varchar(400)
, EDUDEGREE varchar(400)
, GRADUATETIME varchar(400)
, CREDITCUSTOMERTYPE varchar(400)
, HOUSEAREA varchar(400)
, FAMILYPROVINCES varchar(400)
, CORPFAMILY varchar(400)
, HRCORP_AREA varchar(400)
, HRZONE varchar(400)
, SPOUSEPHONE varchar(400)
, SPOUSEID varchar(400)
, STAFF varchar(400)
, SPOUSENAME varchar(400)
, ADDRESSID varchar(400)
, ADDRESSNAME varchar(400)
, RULEFLAG varchar(400)
, CUSTOMERLOCATION varchar(400)
, FAMILYSTATUS varchar(400)
, ISCERTTELEPHONE varchar(400)
, OWNINGCAR varchar(400)
, FIRSTTEL varchar(400)
, FIRSTEMAIL varchar(400)
, DEPARTMENT varchar(400)
, WORKNATURE varchar(400)
, WORKBEGINDATE varchar(400)
, INDUSTRYAGE integer
, HEADSHIP varchar(400)
, OCCUPATION varchar(400)
, ISTHREEOPPOSE varchar(400)
, CUSTOMERSPECIALTYPE varchar(400)
, TEMPSAVEFLAG varchar(400)
, SINO varchar(400)
, NATIONALITY varchar(400)
, POLITICALFACE varchar(400)
, RELATIVETYPE varchar(400)
, UNITKIND varchar(400)
, POSITION varchar(400)
, EMPLOYRECORD varchar(400)
, EDURECORD varchar(400)
, GRADUATEYEAR varchar(400)
, FINANCEBELONG varchar(400)
, CREDITLEVEL varchar(400)
, EVALUATEDATE varchar(400)
, BALANCESHEET varchar(400)
, INTRO varchar(400)
, SELFMONTHINCOME decimal(24,6)
, FAMILYMONTHINCOME decimal(24,6)
, INCOMESOURCE varchar(400)
, POPULATION varchar(400)
, LOANCARDNO varchar(400)
, LOANCARDINSYEAR varchar(400)
, FARMERSORT varchar(400)
, REGIONALISM varchar(400)
, CREDITFARMER varchar(400)
, RISKINCLINATION varchar(400)
, CHARACTER varchar(400)
, DATAQUALITY varchar(400)
, INPUTORGID varchar(400)
, REMARK varchar(400)
, UPDATEORGID varchar(400)
, COMMZIP varchar(400)
, WORKZIP varchar(400)
, YEARINCOME decimal(24,6)
, PAYACCOUNT integer
, PAYACCOUNTBANK varchar(400)
, PREYEARDPF varchar(400)
, BALANCE decimal(24,6)
, MLBALANCE decimal(24,6)
, ALBALANCE decimal(24,6)
, OTHERBALANCE decimal(24,6)
, CCLLINE varchar(400)
, MONTHLYREPAYMENT decimal(24,6)
, OTHERLIABILITIES varchar(400)
, OWNOTHERPROPERTY varchar(400)
, BRANDPV varchar(400)
, PLATEOFPV varchar(400)
, SAVING varchar(400)
, OTHERVALUABLE varchar(400)
, REGIONCODE varchar(400)
, CUSLEVEL varchar(400)
, VIPCARDNO varchar(400)
, VIPCARDNO1 varchar(400)
, LOCALYEAR varchar(400)
, WAGEOFFFLAG varchar(400)
, POSIONLEVEL varchar(400)
, MONTHCASHOUT varchar(400)
, INSURFLAG varchar(400)
, SOCIALINSURANCEFLAG varchar(400)
, CORPZONE varchar(400)
, CORPEXTENSION varchar(400)
, HOUSEZONE varchar(400)
, BQUERYRESULT varchar(400)
, RISKTYPE varchar(400)
, JOBTYPE varchar(400)
, STOCKLOT varchar(400)
, CORPTRADEFLAG varchar(400)
, CORPREGISTERDATE varchar(400)
, REGISTERFINANCING varchar(400)
, TAKINGSMONTHLY varchar(400)
, PROFITMARGINMONTHLY varchar(400)
, CONFIRMTAKINGFLAG varchar(400)
, SALARYINCOME decimal(24,6)
, CONVERTINCOME decimal(24,6)
, RENTINCOME decimal(24,6)
, OTHERINCOME decimal(24,6)
, INCOMEREMARK varchar(400)
, DEBTFLAG varchar(400)
, DEBTMONTHLY varchar(400)
, DEBTMONTHLYREMARK varchar(400)
, BPCREDITLEVEL varchar(400)
, CREDITREMARK varchar(400)
, CONSISTENTFLAG varchar(400)
, REALTYCONTRACTCOUNT integer
, RPCLIVEDFLAG varchar(400)
, SALARYACCOUNTFLAG varchar(400)
, NATIVEFLAG varchar(400)
, BETTERCUSTYPE varchar(400)
, SPECIALQUALIFICATIONTYPE varchar(400)
, BANKRELATIVEFLAG varchar(400)
, REALTYBONDEDFLAG varchar(400)
, CREDITRESULT varchar(400)
, INDCREDITPOINT varchar(400)
, CHEATCHECKRESULT varchar(400)
, CLIENTINTIMITYLEVEL varchar(400)
, ALLWORKYEAR varchar(400)
, PROVETYPE varchar(400)
, OTHERPROVETYPE varchar(400)
, REPAYMENT_SUM decimal(24,6)
, RENT_COST varchar(400)
, EXPLAIN varchar(400)
, OTHERRELATIVETYPE varchar(400)
, CYJ_DENYREASON varchar(400)
, CYJ_OVERDAYS integer
, DISTRIBUTION varchar(400)
, COOPERATIONYEARS varchar(400)
, FAMILYASSET varchar(400)
, MONTHDAILYAVERAGEDEPOSIT varchar(400)
, NATIVEPLACEFLAG varchar(400)
, PROPERTYSETES varchar(400)
, SETTLEMENTAMOUNT decimal(24,6)
, CORPGJJACCOUNT integer
, GJJMONTHLYPAYMENT decimal(24,6)
, ADDGJJMONTHLYPAYMENT decimal(24,6)
, REMARK1 varchar(400)
, HRCONTACTS varchar(400)
, QQACCOUNTNO varchar(400)
, WECHATACCOUNTNO varchar(400)
, PERSONALTYPE varchar(400)
, SCHOOLNO varchar(400)
, ENTERPCUSTOMERNAME varchar(400)
, ENTERPCERTTYPE varchar(400)
, ENTERPCERTID varchar(400)
, BUSINESSLICENSE varchar(400)
, EXPIRYDATE varchar(400)
, STAFFNUMBER varchar(400)
, REGISTERCAPITAL varchar(400)
, OPERATINGSITEOWNERSHIP varchar(400)
, INDUSTRYSTARTDATE varchar(400)
, TOTALWORKDATE varchar(400)
, UNITFAXAREACODE varchar(400)
, UNITFAXZONE varchar(400)
, MONTHLYINCOMEPAYMENTS varchar(400)
, SPOUSE_ID_TYPE varchar(400)
, CARLOANPAYMENTS varchar(400)
, HOUSEFUND varchar(400)
, HOUSEFUNDLASTPAY varchar(400)
, LOCALHOUSE varchar(400)
, OTHERCONTACTS varchar(400)
, OTHERCONTACTSRELATIONSHIP varchar(400)
, OTHERCONTACTSPHONE varchar(400)
, PREFERREDCONTACT varchar(400)
, PREFERREDCONTACTADD varchar(400)
, PRICINGTYPE varchar(400)
, RELATIVESCONTACT varchar(400)
, RELATIVESRELATIONSHIP varchar(400)
, RELATIVESPHONE varchar(400)
, OCCUPATIONDSPC varchar(400)
, POSITIONDSPC varchar(400)
, EDUDEGREEDSPC varchar(400)
, MONTHINCOMEDSPC varchar(400)
, PURPOSETYPE varchar(400)
, CHILDRENWHETHERLOCALSCHOOL varchar(400)
, ISCARLOAN varchar(400)
, PROVIDENTFUND varchar(400)
, ENROLL varchar(400)
, TAKENCASE varchar(400)
, USEDNAME varchar(400)
, HOUSEFLAG varchar(400)
, DETAILEDHOUSEADD varchar(400)
, HOUSEPROVINCES varchar(400)
, INDUSTRYLONGTH varchar(400)
, SHARESRATIO decimal(24,6)
, ANNUALSALES varchar(400)
, HOUSEHOLDFROM varchar(400)
, INTENTIONBUSINESSSUM decimal(24,6)
, WORKADDBELONGORG varchar(400)
, POSTTITLE varchar(400)
, RELATIVESERIALNO varchar(400)
, LUFAX_BORROWER_USERNAME varchar(400)
, CERTMATURITYDATE varchar(400)
, CERTPLACE varchar(400)
, HRNAME varchar(400)
, WORKADDCODE varchar(400)
, FAMILYADDCODE varchar(400)
, ENTERPRISE varchar(400)
, MANAGEMENTADD varchar(400)
, SETUPDATE varchar(400)
, CORPZIP varchar(400)
, CORPPHONE_AREA varchar(400)
, CORPPHONE_TEL varchar(400)
, DDPALOANCARDNO varchar(400)
, BATCHDETERMINATION varchar(400)
, MANAGEYEARS varchar(400)
, CUSTOMERCERTSTARTINGDATE varchar(400)
);
create table if not exists INFO_CHECK_LOG (SerialNo varchar(64) primary key, CheckUserID varchar(32), UserName varchar(200), CertID varchar(64), InputUser varchar(32), InputTime varchar(32), UpdateUser varchar(32), UpdateTime varchar(32), Channel varchar(32), ChannelCode varchar(32), CreditOrgID varchar(32), ExpiringDate varchar(32), InterviewCenter varchar(200));
create table if not exists INFO_CHECK_LOG_HIS (SerialNo varchar(64) primary key, CheckUserID varchar(32), UserName varchar(200), CertID varchar(64), InputUser varchar(32), InputTime varchar(32), UpdateUser varchar(32), UpdateTime varchar(32), Channel varchar(32), ChannelCode varchar(32), CreditOrgID varchar(32), ExpiringDate varchar(32), InterviewCenter varchar(200));
create table if not exists INTERFACE_LOG (SerialNo varchar(40) primary key, RelativeNo varchar(40), ReqSysID varchar(32), ObjectType varchar(32), ObjectNo varchar(40), PutoutNo varchar(40), RelativeType varchar(32), DoStatus varchar(40), RetStatus varchar(40), RetCode varchar(32), RetMsg blob, Remark varchar(4000), InputDate timestamp, InputUserID varchar(32), InputOrgID varchar(32), CurDeductDate varchar(40), ReqInfo blob, ResInfo blob,
  Updatedate timestamp, Updateorgid varchar(64), Updateuserid varchar(64));
create table if not exists LAWCASE_RELATIVE (SerialNo varchar(40) primary key, RelativeSerialNo varchar(40), ObjectNo varchar(40), ObjectType varchar(40)
, CHECKSERIALNO varchar(400)
);
create table if not exists LAW_CASE (SerialNo varchar(40) primary key, Channel varchar(10)
, REMARK varchar(400)
, INPUTUSER varchar(400)
, INPUTDATE varchar(400)
, ORGID varchar(400)
, OPERATEORGID varchar(400)
, OBJECTNO varchar(400)
);
create table if not exists LOANBACK_STATUS (ACCDATE VARCHAR(200), ACTUALCONSULEFEE DECIMAL(24,6), ACTUALCURRENTCORP DECIMAL(24,6), ACTUALDEFAULTCORP DECIMAL(24,6), ACTUALFEECORP DECIMAL(24,6), ACTUALINNERINTE DECIMAL(24,6), ACTUALINNERINTEFINE DECIMAL(24,6), ACTUALINTE DECIMAL(24,6), ORGACTUALPAYAMOUNT DECIMAL(24,6), ACTUALOUTINTE DECIMAL(24,6), ACTUALOUTINTEFINE DECIMAL(24,6), ACTUALOVERDUECORP DECIMAL(24,6), ACTUALPAYAMOUNT1 DECIMAL(24,6), ACTUALPAYMONEY DECIMAL(24,6), ACTUALPAYFEEINTE DECIMAL(24,6), AHEADNUM INTEGER, AMORIZEFLAG VARCHAR(200), CASHFLOW DECIMAL(24,6), CONFEE DECIMAL(24,6), CONFEEREMAIN DECIMAL(24,6), CONSULEFEE DECIMAL(24,6), CURRENCY VARCHAR(200), DCACTUALCORP DECIMAL(24,6), DCACTUALINNERFINE DECIMAL(24,6), DCACTUALINTE DECIMAL(24,6), DCACTUALOUTFINE DECIMAL(24,6), DCPAYCORP DECIMAL(24,6), DCPAYDATE VARCHAR(200), DCPAYINNERFINE DECIMAL(24,6), DCPAYINTE DECIMAL(24,6), DCPAYOUTFINE DECIMAL(24,6), DCSTATUS VARCHAR(200), FEECORP DECIMAL(24,6), FEEDEFERREDVALUE DECIMAL(24,6), FEEINTE DECIMAL(24,6), FEEINTEADJUST DECIMAL(24,6), FEEPRESENTVALUE DECIMAL(24,6), FEEREMAINCORP DECIMAL(24,6), FEEREMAINDEFERREDVALUE DECIMAL(24,6), FINEBASEDATE VARCHAR(200), GRACEPERIOD INTEGER, INTEFINEBASE DECIMAL(24,6), ORGPAYAMOUNT DECIMAL(24,6), ORGID VARCHAR(200), OVERDUECORPINTEBASE DECIMAL(24,6), PAYAMOUNT1 DECIMAL(24,6), PAYCOMPOUNDINTE DECIMAL(24,6), PAYCURRENTCORP DECIMAL(24,6), PAYDATE VARCHAR(200), PAYDEFAULTCORP DECIMAL(24,6), PAYINNERINTE DECIMAL(24,6), PAYINNERINTEFINE DECIMAL(24,6), PAYINTE DECIMAL(24,6), PAYINTEPENALTY DECIMAL(24,6), PAYMONEY DECIMAL(24,6), PAYOFFFLAG VARCHAR(200), PAYOUTINTE DECIMAL(24,6), PAYOUTINTEFINE DECIMAL(24,6), PAYOVERDUECORP DECIMAL(24,6), PAYOVERDUECORPINTE DECIMAL(24,6), PUTOUTDAY DECIMAL(24,6), PUTOUTNO VARCHAR(200), REMAINCORP DECIMAL(24,6), RESIDUALAMOUNT DECIMAL(24,6), SPAYCOMPOUNDINTE DECIMAL(24,6), SPAYINTEPENALTY DECIMAL(24,6), STERM INTEGER, TOLFEEINTE DECIMAL(24,6), TOLMONTHVALUE DECIMAL(24,6), TOLPUTOUTDAY DECIMAL(24,6), UPDATEDATE VARCHAR(200), WAITOVERDUECORPINTE DECIMAL(24,6), AXFLAG varchar(400)
, LOANTYPE varchar(400)
, SERIALNO varchar(400)
, APPLYSERIALNO varchar(400)
, INPUTTIME varchar(400)

);
create table if not exists LOAN_BALANCE (ACCORDINTEBASE DECIMAL(24,6), ACCOUNTFLAG VARCHAR(200), AHEADNUM INTEGER, ANALYSPAR VARCHAR(200), BAILACCOUNT VARCHAR(200), BAILSUM DECIMAL(24,6), BANKCODENO VARCHAR(200), BANKFLAG VARCHAR(200), BANKLOANSERIALNO VARCHAR(200), BASEDAYS INTEGER, BASERATE DECIMAL(24,6), BASERATETYPE VARCHAR(200), BATCHPAYMENTFLAG VARCHAR(200), BEGINDATE VARCHAR(200), BUSINESSKIND VARCHAR(200), BUSINESSSUBTYPE VARCHAR(200), BUSINESSSUM DECIMAL(24,6), BUSINESSTYPE VARCHAR(200), CTERM INTEGER, CALCDAYINTEDATE VARCHAR(200), CALCMATURITYDATE VARCHAR(200), CDFEE DECIMAL(24,6), COMMONFLAG VARCHAR(200), CONTRACTSERIALNO VARCHAR(200), CORPFINEFLAG VARCHAR(200), CURDATE VARCHAR(200), CURRENCY VARCHAR(200), CURRENTBALANCE DECIMAL(24,6), CUSTOMERID VARCHAR(200), CUSTOMERNAME VARCHAR(200), CUSTOMERTYPE VARCHAR(200), DEDUCTACCNO VARCHAR(200), DEDUCTACCNO1 VARCHAR(200), DEDUCTACCNO2 VARCHAR(200), DEDUCTBANKFLAG VARCHAR(200), DEFAULTBALANCE DECIMAL(24,6), DISDATE VARCHAR(200), ENDDATE VARCHAR(200), EXECUTERATE DECIMAL(24,6), FEECORPVALUE DECIMAL(24,6), FEETOLVALUE DECIMAL(24,6), FINERATE DECIMAL(24,6), FINERATECODE VARCHAR(200), FINERATEFLOAT DECIMAL(24,6), FINERATEFLOATTYPE VARCHAR(200), FINERATEMODE VARCHAR(200), FINERATETYPE VARCHAR(200), FINISHDATE VARCHAR(200), GAINAMOUNT DECIMAL(24,6), GAINCYC INTEGER, GRACEPERIOD INTEGER, GRACEPERIODCODE VARCHAR(200), GUARANTEEFEE DECIMAL(24,6), HOLDBALANCE DECIMAL(24,6), INTEBASE DECIMAL(24,6), INTEFINEFLAG VARCHAR(200), IRRRATE DECIMAL(24,6), IRRYEARRATE DECIMAL(24,6), LASTINTEDATE VARCHAR(200), LASTTERM INTEGER, LINEID VARCHAR(200), LOANACCNO VARCHAR(200), LOANSTATUS VARCHAR(200), LOANTERM INTEGER, MAINRETURNTYPE VARCHAR(200), MATURITYDATE VARCHAR(200), MONTHENDFLAG VARCHAR(200), MONTHPAY DECIMAL(24,6), NEWORGID VARCHAR(200), NEXTPAYDATE VARCHAR(200), NORMALBALANCE DECIMAL(24,6), OBJECTTYPE VARCHAR(200), OCCUPYFLAG VARCHAR(200), ORGID VARCHAR(200), OVERDUEBALANCE DECIMAL(24,6), OVERLOANSUM DECIMAL(24,6), PARTNERNAME VARCHAR(200), PAYAMOUNT1 DECIMAL(24,6), PAYINNERINTE DECIMAL(24,6), PAYINNERINTEFINE DECIMAL(24,6), PAYINTE DECIMAL(24,6), PAYMONEY DECIMAL(24,6), PAYOUTINTE DECIMAL(24,6), PAYOUTINTEFINE DECIMAL(24,6), PERIODAMOUNT1 DECIMAL(24,6), PERIODINTE DECIMAL(24,6), PERIODINTEBASE DECIMAL(24,6), PURPOSE VARCHAR(200), PUTOUTDATE VARCHAR(200), PUTOUTDAY INTEGER, PUTOUTNO VARCHAR(200), PUTOUTRATE DECIMAL(24,6), QQD_ZX_MONTHS VARCHAR(200), RATEADJUSTTYPE VARCHAR(200), RATEALTERDATE VARCHAR(200), RATECODE VARCHAR(200), RATEFLOAT DECIMAL(24,6), RATEFLOATFLAG VARCHAR(200), RATEFLOATTYPE VARCHAR(200), RATEMODE VARCHAR(200), REALMATURITYDATE VARCHAR(200), RETURNCHANNEL VARCHAR(200), RETURNPERIOD VARCHAR(200), RETURNTYPE VARCHAR(200), SCTERM INTEGER, STERM INTEGER, SUBJECTMONITOR VARCHAR(200), TOPBUSINESSTYPE VARCHAR(200), TRANSMODLE VARCHAR(200), TRANSSERIALNO VARCHAR(200), TRANSFERACTUALLOANINTE DECIMAL(24,6), TRANSFERBANKACCOUNTIN VARCHAR(200), TRANSFERBANKACCOUNTOUT VARCHAR(200), TRANSFERCONTRACTNO VARCHAR(200), TRANSFERORGID VARCHAR(200), TRANSFERPAYLOANINTE DECIMAL(24,6), TRANSFERSTERM INTEGER, TRUSTACCNO VARCHAR(200), UPDATEDATE VARCHAR(200), USERID VARCHAR(200), XYDFEE DECIMAL(24,6), CLASSIFYRESULT varchar(400), OVERDUECARP varchar(400), OVERDUEDATE varchar(400), OVERDUEDAYS varchar(400), OVERDUEINNERINTEFINE varchar(400), OVERDUEINTER varchar(400), OVERDUEOUTINTEFINE varchar(400), ROWID varchar(400),
  ChangeFineRate decimal(24,6), FloatRate decimal(24,6), FloatType varchar(40), OreticalMaturity varchar(400), RateType varchar(40), SelectLoan varchar(400)
, TRANSFERSUM decimal(24,6)
, HOUSETYPE varchar(400)
, TRANSFERDATE varchar(400)
, TRANSFERORG varchar(400)
, TRANSFERORGNAME varchar(400)
, APPVIPRATEDATE varchar(400)
, FAREFALG varchar(400)
, DSINTEPROPORTION varchar(400)
, DMFLAG varchar(400)
, RUSHPAYFLAG varchar(400)
, APPLYSERIALNO varchar(400)
, BUSINESSNO varchar(400)

, WAITOVERDUEBALANCE decimal(24,6)
, BUSINESSCURRENCY varchar(400)
);
create table if not exists LOAN_STATUS_CHANGE (SerialNo varchar(64) primary key, ApplySerialNo varchar(64), LoanStatus varchar(10), Detail varchar(400), InputUser varchar(32), InputTime varchar(32), UpdateUser varchar(32), UpdateTime varchar(32), RealInputTime varchar(32));
create table if not exists MESSAGE_INFO_DSPC (SerialNo varchar(64) primary key, InputDate varchar(10), CustomerName varchar(200), MobileTelePhone varchar(32), SendMassases varchar(2000), SurplusMassage varchar(200), SucFlag varchar(2), SendTime varchar(32), Attribute4 varchar(64), Attribute1 varchar(400), Attribute2 varchar(400), Attribute3 varchar(400), Attribute5 varchar(400));
create table if not exists OBJECTTYPE_CATALOG (ObjectType varchar(32) primary key, ObjectName varchar(200), ObjectTable varchar(64), KeyCol varchar(64), IsInUse varchar(40), Remark varchar(4000),
  RelativeTable varchar(400));
create table if not exists ORG_INFO (OrgID varchar(32) primary key, OrgName varchar(200), OrgLevel varchar(40), RelativeOrgID varchar(32), SortNo varchar(32), Status varchar(40), BusinessStatus varchar(40), IsVisual varchar(40), MainFrameExgId varchar(32), MainFrameOrgId varchar(32), EndProductNo varchar(32), BelongOrgID varchar(32), CorpOrgID varchar(32), BelongArea varchar(32), ZipCode varchar(32), OrgCode varchar(32), OrgClass varchar(32), SetupDate varchar(32), OrgAdd varchar(400), OrgTel varchar(40), Remark varchar(4000), FAXNO varchar(400),
  BankID varchar(64), City varchar(400),
  NameForShort varchar(200), PrinterID varchar(64), StampSerialNo varchar(64), StamperName varchar(200),
  AllowedFlow varchar(400), AllowedType varchar(40), UnallowedType varchar(40),
  StoreManagerUM varchar(64), StoreViceManagerUM varchar(64)
, BANKLICENSE varchar(400)
, FUNCTIONARY varchar(400)
, UNALLOWEDFLOW varchar(400)
);
create table if not exists PLOAN_SETUP (CurDeductDate varchar(10), LastDeductDate varchar(10), BatchFlag varchar(10), OrgID varchar(32), Login varchar(2), EtlDealFlag varchar(2), BatchDealFlag varchar(2), BatchBeginTime varchar(8), NextBatchExecuteDate varchar(10), DeductDealFlag varchar(2), DeductBeginTime varchar(8), NextDeductExecuteDate varchar(10), ProvideDataflag varchar(2), ProvideDatabegintime varchar(8), NextProvideDatadate varchar(10), PartnerLoanAfterFileMark varchar(2)
, STOPBEGINDATE varchar(400)
, STOPENDDATE varchar(400)
);
create table if not exists PREPAYMENT (BillNo varchar(40), PutOutNo varchar(40), AheadRepayExpectedSettleDate varchar(10), AheadRepayApplyDate varchar(10));
create table if not exists RATE_INFO (RateNo varchar(400), RateType varchar(400), BaseRateCode varchar(400), EffectDate varchar(400), MinTerm varchar(400), MaxTerm varchar(400), RateValue DECIMAL(24,6), Status varchar(400), SerialNo varchar(40) primary key, Currency varchar(10), TermFrom decimal(10,2), TermTo decimal(10,2), EffDate varchar(10)
, BATCHNO varchar(400)
);
create table if not exists REPORTBASEINFO (ReportNo varchar(64) primary key, ReportType varchar(10), OperateUser varchar(64), OperateOrg varchar(64), QueryReason varchar(80), Name varchar(200), CertType varchar(40), CertNo varchar(64), QueryTime varchar(32), ReportCreateTime varchar(32), QueryMode varchar(20), ReportPath varchar(400), Gender varchar(10), Digital varchar(40), Reposition varchar(200), ToDescribe varchar(400), InputOrgID varchar(32), InputUserID varchar(32), InputDate varchar(32));
create table if not exists SALE_MANAGER (SerialNo varchar(64), UUID varchar(64), Phone varchar(32), CusName varchar(200),
  OPERATEUSERID varchar(64), WorkID varchar(64)
, WORKTYPE varchar(400)
, ISAUTHORITY varchar(400)
, SALERNAME varchar(400)
, BELONGORG varchar(400)
, CUSNAMEID varchar(400)
, COMPANYEMIL varchar(400)
, GETTIME varchar(400)
, CERTIFICATENO varchar(400)
, QUALIFICATION varchar(400)
, TERMTIME varchar(400)
);
create table if not exists SCRIPT_SCENARIO (ScenarioID varchar(80) primary key, ScenarioName varchar(200), InitClass varchar(200));
create table if not exists SUBJECT_INFO (SubjectNo varchar(20) primary key, SubjectName varchar(200), ATTRIBUTE1 varchar(10), SubjectLevel varchar(10), LoanWay varchar(10), SubType varchar(10), Status varchar(10));
create table if not exists TASKWILL_INFO (SerialNo varchar(64) primary key, CustomerName varchar(200), CertID varchar(64), MobileTelephone varchar(32), Channel varchar(32), BusinessType varchar(32), ExecResult varchar(10), RelationApply varchar(64), OccruDate varchar(32), RelativeSerialNo varchar(64), OldRelativeSerialNo varchar(64)
, PLANNO varchar(400)
, OBJECTNO varchar(400)
, ADDRESSID varchar(400)
, FINISHTIME varchar(400)
, REMARK varchar(400)
, LINEID varchar(400)
, PAYMENTCARDID varchar(400)
, ADDRESSNAME varchar(400)
, PARTNERNAME varchar(400)
, ADDRESS varchar(400)
, AGENCYID varchar(400)
, AGENCYNAME varchar(400)
, OBJECTTYPE varchar(400)
, INPUTUSER varchar(400)
, SIGNADDRESS varchar(400)
, FLAG1 varchar(400)
, CERTTYPE varchar(400)
, NEWCUSTOMERTYPE varchar(400)
, INPUTORG varchar(400)
, PLANNODATE varchar(400)
, WEIGHT decimal(24,6)
);
create table if not exists TEAM_PLAN_INFO (SerialNo varchar(64) primary key, Month varchar(10), OrgID varchar(32), BusinessSum decimal(24,2), SaleTeamID varchar(32), Flag varchar(10));
create table if not exists TEST_CUSTOMER_INFO (SerialNo varchar(32) primary key, CustomerName varchar(200), CustomerType varchar(20), Telephone varchar(40), Number1 decimal(24,6), InputDate varchar(20), CustomerName2 varchar(200), Flag varchar(10));
create table if not exists USER_INFO (UserID varchar(32) primary key, UserName varchar(200), BelongOrg varchar(32), LoginID varchar(64), Status varchar(40), Attribute1 varchar(200), Password varchar(64), Language varchar(32), Gender varchar(40), Birthday varchar(32), CertType varchar(32), CertID varchar(40), Email varchar(200), MobileTel varchar(40), CompanyTel varchar(40), FamilyAdd varchar(400), EducationalBG varchar(32), InputOrg varchar(32), InputUser varchar(32), InputTime varchar(32), UpdateUser varchar(32), UpdateTime varchar(32), Remark varchar(4000),
  BELONGGROUP varchar(400)
, SIGNADDRESS varchar(400)
, REFERRER varchar(400)
, ATTRIBUTE8 varchar(400)
);
create table if not exists USER_ROLE (UserID varchar(32), RoleID varchar(32), Status varchar(40), Grantor varchar(32), BeginTime varchar(32), EndTime varchar(32), InputUser varchar(32), InputTime varchar(32),
  InputOrg varchar(400), RoleName varchar(400), RoleStatus varchar(40), updateTime varchar(32), updateUser varchar(400), primary key (UserID, RoleID));
-- Tables 007-021 share with 001-006 (issue 18).
create table if not exists ACCOUNT_INFO (AccountBelong varchar(400), AccountName varchar(400), AccountNO varchar(64), ACCOUNTNO2 varchar(400), AccountType varchar(40), BelongArea varchar(400), CHECKNUMBER varchar(400), InputTime varchar(32), ISRETURNCARD varchar(400), LimitAmount decimal(24,6), SerialNo varchar(64), Status varchar(40), UPDATETIME varchar(32), userId varchar(64), VERIFYTYPE varchar(40)
, PUTOUTNO varchar(400)
, CONTRACTSERIALNO varchar(400)
, LOANNO varchar(400)
, PUTOUTDATE varchar(400)
, BUSINESSSUM decimal(24,6)
, PUTOUTSTATUS varchar(400)
, CERTID varchar(400)
, DSCHECKSUM decimal(24,6)
, APPROVERESULT varchar(400)
, CHECKSUM decimal(24,6)
, CHECKDEADLINE varchar(400)
, RISKSUM decimal(24,6)
, RISKDATE varchar(400)
, BUCKLESERIALNO varchar(400)
, REMARK varchar(400)
);
create table if not exists ACCOUNT_RECEIVABLE (CheckStatus varchar(40), RelativeSerialno varchar(64), SerialNo varchar(64)
, LOANSTATUS varchar(400)
, OBJECTNO varchar(400)
, STATUS varchar(400)
, CHANNEL varchar(400)
, AMOUNT decimal(24,6)
, DEVALUEAMOUNT decimal(24,6)
, CURRENCY varchar(400)
, PAYDATE varchar(400)
, DEDUCTACCNO varchar(400)
, ORGID varchar(400)
, CHECKSERIALNO varchar(400)
, FARETYPE varchar(400)
, INPUTDATE varchar(400)
, INPUTUSER varchar(400)
, UPDATEUSER varchar(400)
, UPDATEDATE varchar(400)
, OBJECTTYPE varchar(400)
);
create table if not exists ACC_EDEP_LOG (ContractSerialNo varchar(64), Cr_Line_Desc varchar(4000), Maint_Sts varchar(40), Paym_Oc_Ind varchar(40), Setl_Oc_Ind varchar(40), Int_Adj_Pct decimal(24,6), Sts varchar(40), UpdateDate varchar(32), Acct_No varchar(64), Max_Pct decimal(24,6), Max_Amt decimal(24,6), ApproveUser varchar(64), InputDate varchar(32), InputUserID varchar(64), UpdateUserID varchar(64), IsAcceptApply varchar(40), BackupTime varchar(32), SerialNo varchar(64));
create table if not exists ACC_EDEP (ContractSerialNo varchar(64), Cr_Line_Desc varchar(4000), Maint_Sts varchar(40), Paym_Oc_Ind varchar(40), Setl_Oc_Ind varchar(40), Int_Adj_Pct decimal(24,6), Sts varchar(40), UpdateDate varchar(32), Acct_No varchar(64), Max_Pct decimal(24,6), Max_Amt decimal(24,6), ApproveUser varchar(64), InputDate varchar(32), InputUserID varchar(64), UpdateUserID varchar(64), IsAcceptApply varchar(40), SerialNo varchar(64));
create table if not exists APPLY_ADD (CUSTOMERID varchar(64), CUSTOMERNAME varchar(400)
, APPLYNO varchar(400)
);
create table if not exists APPLY_INFO (ATTRIBUTE1 varchar(400), ATTRIBUTE2 varchar(400), ATTRIBUTE3 varchar(400), ATTRIBUTE4 varchar(400), ATTRIBUTE5 varchar(400), ObjectNo varchar(64), ObjectType varchar(40), SerialNo varchar(64),
  InputOrgID varchar(64), InputUserID varchar(64));
create table if not exists APPLY_RELATIVE (ObjectNo varchar(64), ObjectType varchar(40), SerialNo varchar(64));
create table if not exists APPLY_TIME (BaSerialNo varchar(64), BeginTime varchar(32), EventType varchar(40), FlowTaskNo varchar(64), FlowUserID varchar(64), FlowUserName varchar(400), OccurTime varchar(32), PrepareUserID varchar(64), PrepareUserName varchar(400), SerialNo varchar(64), UserID varchar(64), UserName varchar(400));
create table if not exists ASSET_CONTRACT (SerialNo varchar(64)
, CONTRACTSERIALNO varchar(400)
, ASSETSERIALNO varchar(400)
, INPUTUSERID varchar(400)
, INPUTORGID varchar(400)
, INPUTDATE varchar(400)
);
create table if not exists ASSET_LOAN_BILL (RELATIVEASSETNO varchar(64)
, SERIALNO varchar(400)
, RELATIVELOANNO varchar(400)
, FEE decimal(24,6)
, FEETYPE varchar(400)
, STATUS varchar(400)
, USERID varchar(400)
, ORGID varchar(400)
, OBJECTTYPE varchar(400)
, REPAYCORP decimal(24,6)
, REPAYINTE decimal(24,6)
, REPAYFINE decimal(24,6)
, SUITFEE decimal(24,6)
, GUAFEE decimal(24,6)
, OTHERFEE decimal(24,6)
);
create table if not exists AUTH_CATALOG (AUTHNAME varchar(400), AuthNo varchar(64), INPUTDATE varchar(32), INPUTORGID varchar(64), INPUTUSERID varchar(64), RoleID varchar(64), Status varchar(40));
create table if not exists AUTH_MODEL (AIMFLAG varchar(40), ApproveLevel varchar(40), APPROVELEVEL2 varchar(400), AuthNo varchar(64), BeginTime varchar(32), BusinessType varchar(40), EndTime varchar(32), INPUTDATE varchar(32), INPUTORGID varchar(64), INPUTUSERID varchar(64), L1SumMax decimal(24,6), L1SumMin decimal(24,6), L2SumMax decimal(24,6), L2SumMin decimal(24,6), L3SumMax decimal(24,6), L3SumMin decimal(24,6), L4SUMMAX varchar(400), L4SUMMIN varchar(400), LOWFLAG varchar(40), PriVouch varchar(400), REMARK varchar(4000), SCHEMENO varchar(64), SerialNo varchar(64), UPDATEDATE varchar(32), UPDATEORGID varchar(64), UPDATEUSERID varchar(64),
  FPratioMin decimal(24,6), FPratioMax decimal(24,6)
, PRIMARYPRODUCT varchar(400)
, OPERATEORGID varchar(400)
, SCORELEVEL varchar(400)
, CUSTOMERTYPE varchar(400)
, LINEID varchar(400)
);
create table if not exists AUTH_USER (AuthNo varchar(64),
  UserID varchar(64), Area varchar(64), Status varchar(40)
, ROLEID varchar(400)
);
create table if not exists BARCODE_RELATIVE (OBJECTNO varchar(64), OBJECTTYPE varchar(40), STATUS varchar(40)
, BARCODE varchar(400)
, RELATIVEBARCODE varchar(400)
, DOCUMENTCODE varchar(400)
, DOCUMENTTYPE varchar(400)
);
create table if not exists BUSINESS_APPLICANT (ApplicantID varchar(64), ApplicantName varchar(400), ApplicantType varchar(40), Country varchar(400), ObjectNo varchar(64), ObjectType varchar(40), RELATIONSHIP varchar(400), SerialNo decimal(24,6), Status varchar(40)
, OTHERRELATIONSHIP varchar(400)
, INCOMEDEBTFLAG varchar(400)
, RIGHTPROP varchar(400)
, DEBTPROP varchar(400)
, INPUTORGID varchar(400)
, INPUTUSERID varchar(400)
, INPUTDATE varchar(400)
, UPDATEDATE varchar(400)
, REMARK varchar(400)
, CUSTOMERID varchar(400)
);
create table if not exists BUSINESS_APPROVE (CUSTOMERID varchar(64), CUSTOMERNAME varchar(400));
create table if not exists BUSINESS_DUEBILL_TMP (CustomerID varchar(64), CustomerName varchar(400));
create table if not exists BUSINESS_PUTOUT_RELATIVE (Certid varchar(64), Certtype varchar(40), Country varchar(400), Customerid varchar(64), Customername varchar(400), MfCustomerid varchar(64), ObjectNo varchar(64), PutOutNo varchar(64), Relativeaction varchar(400), SerialNo varchar(64), Status varchar(40)
, BEGINDATE varchar(400)
, CANCELDATE varchar(400)
);
create table if not exists CALL_INFO (SerialNo varchar(64)
, MEASUREPRODUCER varchar(400)
, MEASUREAPPROVER varchar(400)
, MEASUREEXECUTE varchar(400)
, RESULTAPPROVER varchar(400)
, ENDDATE varchar(400)
, VIEWFLAG varchar(400)
, OBJECTNO varchar(400)
, ISLOCALE varchar(400)
, OBJECTTYPE varchar(400)
, INPUTDATE varchar(400)
, CHECKTYPE varchar(400)
, INPUTUSERID varchar(400)
, INPUTORGID varchar(400)
, FLAG varchar(400)
, SCHEMENO varchar(400)
, FORMERLYCHECKDATE varchar(400)
);
create table if not exists CCF_CCFREPORT (CONDITIONNO varchar(64), QUERYCAUSE varchar(400), QUERYEDIDNO varchar(64), QUERYEDIDTYPE varchar(40), QUERYEDNAME varchar(400), QUERYNAME varchar(400), QUERYTIME varchar(32), REFID varchar(64), REPORTNO varchar(64), REPORTTIME varchar(32), REPORTVERSION varchar(400));
create table if not exists CCF_ESPECIALBUSINESSINFO (BUSINESSAMOUNT decimal(24,6), BUSINESSDATE varchar(32), BUSINESSSEQ varchar(400), BUSINESSTYPE varchar(40), CHANGEMONTHTIMES decimal(24,6), DETAILINFO varchar(400), INFODATE varchar(32), REFID varchar(64), REPORTNO varchar(64));
create table if not exists CCF_PAYINGSTATEOFLATEST24MON (Eight varchar(400), Eighteen varchar(400), Eleven varchar(400), Fifteen varchar(400), Five varchar(400), Four varchar(400), Fourteen varchar(400), Nine varchar(400), Nineteen varchar(400), OBJECTTYPE varchar(40), One varchar(400), RefID varchar(64), REPORTNO varchar(64), SETTLEMENTDATE varchar(32), Seven varchar(400), Seventeen varchar(400), Six varchar(400), Sixteen varchar(400), Snumber varchar(400), Ten varchar(400), Thirteen varchar(400), Three varchar(400), Twelve varchar(400), Twenty varchar(400), Twenty_four varchar(400), Twenty_one varchar(400), Twenty_three varchar(400), Twenty_two varchar(400), Two varchar(400));
create table if not exists CCF_PBC_ADMIN_PUNISHMENT (BEGIN_DATE varchar(32), CONTENT varchar(4000), END_DATE varchar(32), MONEY decimal(24,6), ORGAN_NAME varchar(400), RECORD_ID varchar(64), REFID varchar(64), RESULT varchar(40), SEQ_NO varchar(64));
create table if not exists CCF_PBC_ASSET_DISPOSITION (BALANCE decimal(24,6), GET_TIME varchar(32), LATEST_REPAY_DATE varchar(32), MONEY decimal(24,6), ORGAN_NAME varchar(400), RECORD_ID varchar(64), REFID varchar(64), SEQ_NO varchar(64));
create table if not exists CCF_PBC_ASSURER_REPAY (BALANCE decimal(24,6), LATEST_ASSURER_REPAY_DATE varchar(32), LATEST_REPAY_DATE varchar(32), MONEY decimal(24,6), ORGAN_NAME varchar(400), RECORD_ID varchar(64), REFID varchar(64), SEQ_NO varchar(64));
create table if not exists CCF_PBC_BANK_AWARDCREDIT_INFO (ACCOUNT decimal(24,6), credit_Limit_Amount decimal(24,6), CURRENCY varchar(400), finance_Org varchar(400), guarantee_Type_cd varchar(400), open_Date varchar(32), RECORD_ID varchar(64), REFID varchar(64), REF_ID varchar(64));
create table if not exists CCF_PBC_BANK_CONTRACT_INFO (ACCOUNT decimal(24,6), Credit_Limit_Amount decimal(24,6), CURRENCY varchar(400), end_Date varchar(32), finance_Org varchar(400), guarantee_Type_cd varchar(400), open_Date varchar(32), payment_Cyc varchar(400), Payment_Rating varchar(400), RECORD_ID varchar(64), RefID varchar(64), Ref_Id varchar(64), Type_Cd varchar(400));
create table if not exists CCF_PBC_BANK_CURRACCOUNT_INFO (actual_Payment_Amount decimal(24,6), BALANCE decimal(24,6), class5_State_cd varchar(400), recent_Pay_Date varchar(32), RECORD_ID varchar(64), REFID varchar(64), REF_ID varchar(64), remain_Payment_Cyc varchar(400), scheduled_Payment_Amount decimal(24,6), scheduled_Payment_Date varchar(32), state_End_Date varchar(32), state_End_Month varchar(400));
create table if not exists CCF_PBC_BANK_CURR_OVERDUE (curr_Overdue_Amount decimal(24,6), curr_Overdue_Cyc varchar(400), overdue_31To60_Amount decimal(24,6), overdue_61To90_Amount decimal(24,6), overdue_91To180_Amount decimal(24,6), overdue_Over180_Amount decimal(24,6), RECORD_ID varchar(64), REFID varchar(64), REF_ID varchar(64));
create table if not exists CCF_PBC_BANK_OVERDUE_RECORD (Amount decimal(24,6), begin_Month varchar(400), end_Month varchar(400), Last_Months varchar(400), Month varchar(400), RECORD_ID varchar(64), REFID varchar(64), REF_ID varchar(64), SEQ_NO varchar(64));
create table if not exists CCF_PBC_BANK_REPAY_INFO (actual_Payment_Amount decimal(24,6), latest6Month_Used_Avg_Amount decimal(24,6), recent_Pay_Date varchar(32), RECORD_ID varchar(64), REFID varchar(64), REF_ID varchar(64), scheduled_Payment_Amount decimal(24,6), scheduled_Payment_Date varchar(32), share_Credit_Limit_Amount decimal(24,6), state_End_Date varchar(32), state_End_Month varchar(400), used_Credit_Limit_Amount decimal(24,6), used_Highest_Amount decimal(24,6));
create table if not exists CCF_PBC_CIVIL_JUDGEMENT (CASE_REASON varchar(4000), CASE_RESULT varchar(40), CASE_VALIDATE_DATE varchar(32), CLOSED_TYPE_CD varchar(400), COURT varchar(400), RECORD_ID varchar(64), REFID varchar(64), REGISTER_DATE varchar(32), SEQ_NO varchar(64), SUIT_OBJECT varchar(400), SUIT_OBJECT_MONEY decimal(24,6));
create table if not exists CCF_PBC_CREDIT_DETAIL (Credit_Detail_Type_Cd varchar(400), CUE varchar(400), RECORD_ID varchar(64), RefID varchar(64), Seq_No varchar(64), State varchar(40));
create table if not exists CCF_PBC_FELLBACK_SUM (BALANCE decimal(24,6), COUNT decimal(24,6), FELLBACK_TYPE_CD varchar(400), RECORD_ID varchar(64), REFID varchar(64), SEQ_NO varchar(64));
create table if not exists CCF_PBC_FORCE_EXECUTION (ALREADY_ENFORCE_OBJECT varchar(400), ALREADY_ENFORCE_OBJECT_MONEY decimal(24,6), CASE_REASON varchar(4000), CASE_STATE varchar(40), CLOSED_DATE varchar(32), CLOSED_TYPE_CD varchar(400), COURT varchar(400), ENFORCE_OBJECT varchar(400), ENFORCE_OBJECT_MONEY decimal(24,6), RECORD_ID varchar(64), REFID varchar(64), REGISTER_DATE varchar(32), SEQ_NO varchar(64));
create table if not exists CCF_PBC_GUARANTEE (BEGIN_DATE varchar(32), Billing_Date varchar(32), Class5_State_cd varchar(400), CONTRACT_MONEY decimal(24,6), END_DATE varchar(32), Guanantee_Money decimal(24,6), Guarantee_Balance decimal(24,6), ORGAN_NAME varchar(400), RECORD_ID varchar(64), REFID varchar(64), SEQ_NO varchar(64));
create table if not exists CCF_PBC_IDENTITY (BIRTHDAY varchar(32), CERT_NO varchar(64), CERT_TYPE_CD varchar(400), EDU_DEGREE_CD varchar(400), EDU_LEVEL_CD varchar(400), EMPLOYER varchar(400), GENDER_CD varchar(400), HOME_TELEPHONE_NO varchar(64), MARITAL_STATE_CD varchar(400), MOBILE varchar(64), NAME varchar(400), OFFICE_TELEPHONE_NO varchar(64), POST_ADDRESS varchar(4000), RECORD_ID varchar(64), REFID varchar(64), REGISTERED_ADDRESS varchar(4000), TELEPHONE_NO varchar(64));
create table if not exists CCF_PBC_SHAREANDDEBT_SUM (ACCOUNT_COUNT decimal(24,6), BALANCE decimal(24,6), CREDIT_LIMIT decimal(24,6), FINANCE_CORP_COUNT decimal(24,6), FINANCE_ORG_COUNT decimal(24,6), LATEST_6MONTH_USED_AVG_AMOUNT decimal(24,6), MAX_CREDIT_LIMIT_PERORG varchar(400), MIN_CREDIT_LIMIT_PERORG varchar(400), RECORD_ID varchar(64), REFID varchar(64), SEQ_NO varchar(64), SHARE_AND_DEBT_TYPE varchar(40), USED_CREDIT_LIMIT decimal(24,6));
create table if not exists CCF_PBC_TAX_ARREAR (ORGAN_NAME varchar(400), RECORD_ID varchar(64), REFID varchar(64), REVENUE_DATE varchar(32), SEQ_NO varchar(64), TAX_ARREA_AMOUNT decimal(24,6));
create table if not exists CCF_QUERYRECORD (queryDate varchar(32), QUERYPERSON varchar(400), queryReason varchar(4000), REFID varchar(64), REPORTNO varchar(64), SNUMBER varchar(400));
create table if not exists CKLST_CATALOG (CheckListID varchar(64)
, BUSINESSTYPE varchar(400)
, NEWCUSTOMERTYPE varchar(400)
);
create table if not exists CKLST_DATA (ATTRIBUTE1 varchar(400), CHECKCOMMENT varchar(400), CheckNo varchar(64), CheckResult varchar(40), DocType varchar(40), DocTypeName varchar(400), FromType varchar(40), INPUTTIME varchar(32), INPUTUSER varchar(400), ListId varchar(64), ObjectNo varchar(64), ObjectType varchar(40), ReMark varchar(4000), SERIALNO varchar(64), UPDATETIME varchar(32), UPDATEUSER varchar(400)
, RELOBJECTNO varchar(400)
, MODELITEM varchar(400)
, BEFOREPUTOUTCHECK varchar(400)
, CONTRACTCHECK varchar(400)
, AFTERPUTOUTCHECK varchar(400)
);
create table if not exists CKLST_RECORD (CheckResult varchar(40), ObjectNo varchar(64), ObjectType varchar(40), UpdateTime varchar(32), UpdateUser varchar(400));
create table if not exists CL_INFO_HIS (CUSTOMERID varchar(64), CUSTOMERNAME varchar(400)
, FLOWSERIALNO varchar(400)
, LINEID varchar(400)
, CLTYPEID varchar(400)
, CLTYPENAME varchar(400)
, APPLYSERIALNO varchar(400)
, APPROVESERIALNO varchar(400)
, BCSERIALNO varchar(400)
, LINECONTRACTNO varchar(400)
, LINESUM1 decimal(24,6)
, LINESUM2 varchar(400)
, LINESUM3 varchar(400)
, CURRENCY varchar(400)
, LINEEFFDATE varchar(400)
, LINEEFFFLAG varchar(400)
, PUTOUTDEADLINE varchar(400)
, MATURITYDEADLINE varchar(400)
, ROTATIVE varchar(400)
, APPROVALPOLICY varchar(400)
, FREEZEFLAG varchar(400)
, RECENTCHECK varchar(400)
, RECENTCHECKSTATUS varchar(400)
, CHECKRESULT varchar(400)
, OVERFLOWTYPE varchar(400)
, INPUTUSER varchar(400)
, INPUTORG varchar(400)
, INPUTTIME varchar(400)
, UPDATETIME varchar(400)
, BEGINDATE varchar(400)
, ENDDATE varchar(400)
, PARENTLINEID varchar(400)
, USEORGID varchar(400)
, BAILRATIO decimal(24,6)
, BUSINESSTYPE varchar(400)
, REPLACEDCLID varchar(400)
, MAXIMUMTENOR varchar(400)
, TENORUNIT varchar(400)
, ADJUSTNOTES varchar(400)
, INTERESTMETHOD varchar(400)
, FEERATEFLOOR varchar(400)
, OVERRIDEOPTION varchar(400)
, TEMPEXCEEDSUM decimal(24,6)
, TEMPEXCEEDRATIO decimal(24,6)
, LOBID varchar(400)
, USEORGNAME varchar(400)
, MIDWAYLINE varchar(400)
, LINELEVEL varchar(400)
, LINETYPE varchar(400)
, LIMITVTERM integer
, FLAG1 varchar(400)
, MODIFYCONTENT varchar(400)
, VOUCHTYPE varchar(400)
, DRAWCONDITION varchar(400)
, DRAWINGPERIOD integer
, MAXBUSINESSTERM integer
, MINBUSINESSTERM integer
, BUSINESSRATE decimal(24,6)
, BASERATE decimal(24,6)
, RATEFLOAT decimal(24,6)
, RATEFLOATTYPE varchar(400)
, ICTYPE varchar(400)
, INTTIME varchar(400)
, STATNDARD1 varchar(400)
, FINERATE decimal(24,6)
, EXAPPLYTIME varchar(400)
, PAYCYC varchar(400)
, PREPAYAPP varchar(400)
, PREPAYLIMIT decimal(24,6)
, PREPAYSTAND varchar(400)
, CROSSDEFAULTTERM integer
, CROSSDEFAULTAMOUNT decimal(24,6)
, FEESTAND varchar(400)
, PROMISE varchar(400)
, OTHERCONDITION varchar(400)
, ADJUSTWAY varchar(400)
, FLAG2 varchar(400)
, PAYDUTY varchar(400)
, BAILPAYWAY varchar(400)
, BAILINTWAY varchar(400)
, FLOWSTATUS varchar(400)
, TEMPSAVEFLAG varchar(400)
, FLOWFLAG varchar(400)
, APPLYTYPE varchar(400)
, PURPOSE varchar(400)
, BASERATETYPE varchar(400)
, LINEUSE varchar(400)
, LINEBALANCE decimal(24,6)
, NEXTCHECKDATE varchar(400)
, NEXTREVIEWDATE varchar(400)
, ADJUSTTYPE varchar(400)
, LINENOTE varchar(400)
, FACIITEM varchar(400)
, VOUCHTYPEMCP varchar(400)
, GUARPART varchar(400)
, UNGUARPART varchar(400)
, GUARPARTCASH varchar(400)
, GUARPARTESTA varchar(400)
, GUARPARTEQUI varchar(400)
, GUARPARTOTHE varchar(400)
, GUARPARTSURE varchar(400)
, RELEASETYPE varchar(400)
, STOCFLAG varchar(400)
, LINEMANID varchar(400)
, RATEFLOATTYPE2 varchar(400)
);
create table if not exists CL_INFO_LOG (CUSTOMERID varchar(64), CUSTOMERNAME varchar(400));
create table if not exists COMCUSTOMER (SerialNo varchar(64), STATUS varchar(40)
, OPERUSERID varchar(400)
, OPERDATE varchar(400)
, OPERORG varchar(400)
, SAVEECIFID varchar(400)
, COCUSTOMERNAME varchar(400)
, MFECIFID varchar(400)
, COECIFID varchar(400)
, CUSTOMERID varchar(400)
, COCUSTOMERID varchar(400)
, MFSERIALNO varchar(400)
);
create table if not exists CONTRACT_FACTOR (CONTRACTFACTOR varchar(400), ISCHECKED varchar(400), OBJECTNO varchar(64), OBJECTTYPE varchar(40), REMARK varchar(4000), UPDATEDATE varchar(32), UPDATEORGID varchar(64), UPDATEUSERID varchar(64));
create table if not exists CREDIT_IDLE (ContractSerialNo varchar(64), IdleFlag varchar(40), IdleType varchar(40));
create table if not exists CREDIT_REEVALUATE (ApproveResult varchar(40), SerialNo varchar(64)
, CREDITBEGINDATE varchar(400)
, STATUS varchar(400)
, BAR_CODE_NO varchar(400)
, INPUTORGID varchar(400)
, OBJECTNO varchar(400)
, CUSTOMERID varchar(400)
, INPUTUSERID varchar(400)
, INPUTDATE varchar(400)
, OBJECTTYPE varchar(400)
, CUSTOMERNAME varchar(400)
, CREDITENDDATE varchar(400)
, CYCLERATIO decimal(24,6)
, BUSINESSSUM decimal(24,6)
, CURRENCY varchar(400)
, SCHEMENO varchar(400)
, PUTOUTDATE varchar(400)
, MATURITYDATE varchar(400)
, CONFIRMBUSINESSSUM decimal(24,6)
, APPROVECYCLERATIO decimal(24,6)
, FINISHDATE varchar(400)
, TURNRATIO decimal(24,6)
);
create table if not exists CUSTOMER_BELONG (CUSTOMERID varchar(64), USERID varchar(64)
, BELONGATTRIBUTE2 varchar(400)
);
create table if not exists CUSTOMER_COLUMN_RATE (SerialNo varchar(64), CustomerType varchar(40), Remark decimal(24,6)
, EXECUTERATE decimal(24,6)
, ISCUSTOMER varchar(400)
, SCHEMENO varchar(400)
);
create table if not exists CUSTOMER_CORE (CoreCustomerID varchar(64), CUSTOMERNAME varchar(400));
create table if not exists CUSTOMER_MEMO (CustomerID varchar(64), SerialNo decimal(24,6));
create table if not exists CUSTOMER_SPECIAL (ATTRIBUTE1 varchar(400), Attribute2 varchar(400), BeginDate varchar(32), BusinessSum decimal(24,6), CertID varchar(64), CertType varchar(40), CustomerID varchar(64), CustomerName varchar(400), EndDate varchar(32), InListReason varchar(4000), InListStatus varchar(40), INPUTDATE varchar(32), INPUTORGID varchar(64), INPUTUSERID varchar(64), ORGNATURE varchar(400), REMARK varchar(4000), SectionType varchar(40), SerialNo varchar(64), SpecialType varchar(40), UPDATEDATE varchar(32));
create table if not exists CUSTOMER_WORK (ANNUALLY_FAMILY_INCOME decimal(24,6), ANNUALLY_INCOME decimal(24,6), CorpExtension varchar(400), Created_By varchar(400), CustomerId varchar(64), EmployeeType varchar(40), ObjectNo varchar(64), ObjectType varchar(40), Payment_Day varchar(32), Payment_Type varchar(40), Salary varchar(400), SerialNo varchar(64), Start_Date varchar(32), Unit_Register_Date varchar(32), Updated_By varchar(400), WorkAdd varchar(400), WorkCorp decimal(24,6), WorkTel varchar(64)
, UNITKIND varchar(400)
, INDUSTRYAGE integer
, ALLWORKYEAR varchar(400)
);
create table if not exists DATA_BACKUP (ObjectNo varchar(64), ObjectType varchar(40), SerialNo varchar(64)
, SQLRECORD varchar(400)
, INPUTDATE varchar(400)
, INPUTSERID varchar(400)
, INPUTORGID varchar(400)
);
create table if not exists ECONTRACT_INDEPENDENT (AccountName1 varchar(400), BusinessRate decimal(24,6), CLContractSum decimal(24,6), CLCurrency varchar(400), CLMaturity varchar(400), CLPutOutDate varchar(32), File11 varchar(400), File12 varchar(400), File13 varchar(400), File14 varchar(400), File15 varchar(400), FINANCEITEM1 varchar(400), FINANCEITEM2 varchar(400), FINANCEITEM3 varchar(400), FINANCEITEM4 varchar(400), FINANCEITEM5 varchar(400), FINANCEITEM6 varchar(400), FINANCEITEM7 varchar(400), IsItem10 varchar(400), IsItem11 varchar(400), ISITEM12 varchar(400), ISITEM2 varchar(400), IsItem3 varchar(400), IsItem4 varchar(400), IsItem5 varchar(400), ISITEM6 varchar(400), IsItem7 varchar(400), IsItem8 varchar(400), IsItem9 varchar(400), Maturity varchar(400), OtherCondition varchar(400), PaymentCondition varchar(400), SERIALNO varchar(64), TermDay varchar(32), TermYear varchar(400)
, ECONTRACTTYPE varchar(400)
, CUSMGRID varchar(400)
);
create table if not exists ENT_INFO (CORPTYPE varchar(40), Customerid varchar(64), EnterpriseName varchar(400), FictitiousCertType varchar(40), FictitiousHeadShip varchar(400), FictitiousPerson varchar(400), FictitiousPersonID varchar(64), INPUTDATE varchar(32), INPUTORGID varchar(64), INPUTUSERID varchar(64), OfficeTel varchar(64), OfficeZip varchar(400), RegisterAdd varchar(400), Remark varchar(4000),
  CountryCode varchar(32)
, REGISTERCAPITAL varchar(400)
, ORGNATURE varchar(400)
, OFFICEADD varchar(400)
, LICENSENO varchar(400)
, LICENSEDATE varchar(400)
, CORPID varchar(400)
, UPDATEORGID varchar(400)
, UPDATEUSERID varchar(400)
, UPDATEDATE varchar(400)
, ANNUALINCOME decimal(24,6)
, REGISTRATIONSTATUS varchar(400)
, NETASSETS varchar(400)
, TAXNO varchar(400)
, INDUSTRYTYPE varchar(400)
, LICENSEMATURITY varchar(400)
, TAXNO1 varchar(400)
, MOSTBUSINESS varchar(400)
, ORGTYPE varchar(400)
, SCOPENEW varchar(400)
, SETUPDATE varchar(400)
, RCCURRENCY varchar(400)
, PCCURRENCY varchar(400)
, PAICLUPCAPITAL varchar(400)
, CREDITLEVEL varchar(400)
, EVALUATEDATE varchar(400)
, WORKFIELDFEE decimal(24,6)
, CORPZONE varchar(400)
, CORPAREA varchar(400)
, WORKTEL varchar(400)
, CORPEXTENSION varchar(400)
, EMPLOYEENUMBER varchar(400)
, ACCOUNTDATE varchar(400)
, OPERATEYEARS varchar(400)
, OWNERWORKYEARS varchar(400)
, OWNERFAMILYASSET decimal(24,6)
, COMMPERATEYEARS varchar(400)
, YEARINCOME decimal(24,6)
, CREDITREPAYAMT decimal(24,6)
, CREDITVOUCHBALANCE decimal(24,6)
);
create table if not exists EVALUATE_RECORD (AccountMonth varchar(400), EvaluateDate varchar(32), EvaluatePeriod varchar(400), ModelNo varchar(64), ObjectNo varchar(64), ObjectType varchar(40), OrgID varchar(64), RelativeSerialNo varchar(64), SerialNo varchar(64), UserID varchar(64));
create table if not exists FINACING_CHANGE_LOG (ChangeChannel varchar(400), ChangeDate varchar(32), CustomerID varchar(64), NewFinacingAccNo varchar(64), OldFinacingAccNo varchar(64), SerialNo varchar(64), Trans_Seq varchar(400));
create table if not exists FLOW_POOL (AUTHNO varchar(64), SERIALNO varchar(64));
create table if not exists FLOW_PRE (ConfirmPreTime varchar(32), ObjectNo varchar(64), ObjectType varchar(40), PreTime varchar(32), PreType varchar(40), Status varchar(40));
create table if not exists GROUP_CHANGE (CUSTOMERID varchar(64), CUSTOMERNAME varchar(400));
create table if not exists GUARANTY_CHANGE (Balance decimal(24,6), ChangeDate varchar(32), ChangeMethod varchar(400), ChangeType varchar(40), GuarantyID varchar(64), InputConfirmValue decimal(24,6), InputDate varchar(32), InputOrgID varchar(64), InputUserID varchar(64), NewAssureName varchar(400), NewConfirmValue decimal(24,6), NewDate1 varchar(400), NewDate2 varchar(400), NewExponent varchar(400), NewGuarantyRate decimal(24,6), NewInsurNo varchar(64), NewInsurSum decimal(24,6), NewSignOrg varchar(400), OldConfirmValue decimal(24,6), OldExponent varchar(400), OldGuarantyRate decimal(24,6), SerialNo varchar(64), Status varchar(40), UpdateDate varchar(32), WholeConfirmValue decimal(24,6)
, CURR_EVAL_DATE varchar(400)
, BEFORE_EVAL_DATE varchar(400)
, BEFORE_EVAL_VALUE decimal(24,6)
, EVAL_VALUE decimal(24,6)
, EVAL_MONTH varchar(400)
, EVAL_DATE varchar(400)
, CURR_EVAL_VALUE decimal(24,6)
, MAXOVERDAYS integer
, INIT_EVAL_DATE varchar(400)
, INIT_EVAL_VALUE decimal(24,6)
, INIT_EVAL_INDEX varchar(400)
, CONTRANCTNO varchar(400)
, CONTRANCTSUM decimal(24,6)
, CLASSIFYRESULT varchar(400)
, OPERATEORGID varchar(400)
, INIT_EVAL_RATE decimal(24,6)
, BASE_VALUE decimal(24,6)
, BASE_INDEX varchar(400)
, CURR_INDEX varchar(400)
, CURR_INDEX_EVAL_VALUE decimal(24,6)
, BASE_DATE varchar(400)
, BASE_TYPE varchar(400)
, GUARANTYNAME varchar(400)
, CURR_EVAL_MARK varchar(400)
, EVAL_MARK varchar(400)
, CURR_DATE varchar(400)
, CUSTOMERNAME varchar(400)
, CONTRANCT_CLTV varchar(400)
, EVAL_FLOAT_RATE decimal(24,6)
);
create table if not exists GUARANTY_OWNER (CertID varchar(64), CertType varchar(40), CustomerID varchar(64), GuarantyID varchar(64), InputDate varchar(32), InputOrg varchar(400), InputUser varchar(400), OwnerName varchar(400), OwnerType varchar(40), SerialNo decimal(24,6)
, LOT varchar(400)
, CORPID varchar(400)
, LICENSENO varchar(400)
);
create table if not exists GUARANTY_TRACK (FinishDate varchar(32), InputOrgID varchar(64), InputUserID varchar(64), SerialNo varchar(64), Status varchar(40), TrackExplain varchar(400),
  GuarantyID varchar(64));
create table if not exists IND_EDUCATION (CustomerID varchar(64));
create table if not exists IND_RESUME (CustomerID varchar(64));
create table if not exists INFO_ERROR_REPORT (CUSTOMERID varchar(64), CUSTOMERNAME varchar(400));
create table if not exists LOANCHANGE_STATUS (ChangeFineRate decimal(24,6), ChangeSerialNo varchar(64), ChangeType varchar(40), ExecuteRate decimal(24,6), FineRate decimal(24,6), FineRateFloatType varchar(40), FineRateMode varchar(40), FineRateType varchar(40), FloatRate decimal(24,6), MaturityDate varchar(32), PutoutNo varchar(64), RateFloatType varchar(40), RateType varchar(40));
create table if not exists LOANRATE_LIST (AdjustDate varchar(32), BusinessSubType varchar(40), BusinessType varchar(40), MonthRate decimal(24,6), Term varchar(400));
create table if not exists LOAN_BILL (BillNo varchar(64), BILLSTATUS varchar(40),
  ACTBALANCE decimal(24,6), PAYBALANCE decimal(24,6), TEMPSAVEFLAG varchar(40), TransId varchar(64)
, TRANSSERIALNO varchar(400)
, OBJECTNO varchar(400)
, OBJECTTYPE varchar(400)
, PAYDATE varchar(400)
, OPERATEUSERID varchar(400)
, ORGID varchar(400)
, CURRENCY varchar(400)
, DEDUCTACCNO varchar(400)
, BILLTYPE varchar(400)
);
create table if not exists LOAN_CHANGEAPPLY (ChangeSerialNo decimal(24,6), CustomerID varchar(64), CustomerName varchar(400)
, CONTRACTSERIALNO varchar(400)
, APPROVEPHONE varchar(400)
, OBJECTNO varchar(400)
, OCCURTYPE varchar(400)
, PHASETYPE varchar(400)
, BAR_CODE_NO varchar(400)
, STATUS varchar(400)
, APPROVEFLAG varchar(400)
, DEDUCTACCNO varchar(400)
, RELATIVENO varchar(400)
, CHANGEDATE varchar(400)
, INPUTUSERID varchar(400)
, INPUTORGID varchar(400)
, INPUTDATE varchar(400)
, APPLYREASON varchar(400)
, APPLYREASONREMARK varchar(400)
, UPDATEUSERID varchar(400)
, TRUSTCUSTOMERNAME varchar(400)
, CHANGETYPE varchar(400)
);
create table if not exists LOAN_TRANSACTION (ObjectNo varchar(64), STATUS varchar(40)
, SERIALNO varchar(400)
, DOCUMENTNO varchar(400)
, TRANSID varchar(400)
, TRANSNAME varchar(400)
, OCCURTIME varchar(400)
, OCCURDATE varchar(400)
, TYPE varchar(400)
, ORGID varchar(400)
, USERID varchar(400)
, STRIKESERIALNO varchar(400)
, STRIKETRANSID varchar(400)
);
create table if not exists MEASURECHECK (Credit varchar(400), GuarantyType varchar(40), ManageStatus varchar(40), Measure varchar(400), SchemeNo varchar(64), UpdateRate decimal(24,6));
create table if not exists NEWCUSTOMER (CUSTOMERTYPE varchar(40), SERIALNO varchar(64)
, LOANMULTIPLE varchar(400)
, GROUPMULTIPLE varchar(400)
, BANKMULTIPLE varchar(400)
, LITBUSINESSSUM decimal(24,6)
, DBBUSINESSSUM decimal(24,6)
, ISSUIT varchar(400)
);
create table if not exists NEWCUSTOMERBUS (CUSTOMERTYPE varchar(40), SERIALNO varchar(64)
, LOANMULTIPLE varchar(400)
, SCHEMENO varchar(400)
, GROUPMULTIPLE varchar(400)
, ISSUIT varchar(400)
, BANKMULTIPLE varchar(400)
);
create table if not exists NEWCUSTOMERPRICEBUS (ACCOUNTFEE decimal(24,6), BUSINESSTYPE varchar(40), CUSTOMERTYPESERIALNO varchar(64), EDUFEE decimal(24,6), EMPLOYEETYPE varchar(40), FLOATRATE decimal(24,6), MONEYLEAST varchar(400), MONEYMOST varchar(400), PECCANCYFEE decimal(24,6), SCHEMENO varchar(64));
create table if not exists NEWLOANPRICE (AREA varchar(400), BUSINESSTYPE varchar(40), customerTypeSerialNo varchar(64), EDUFEE decimal(24,6), floatRate decimal(24,6), ISHOUSELOAN varchar(400), MONEYLEAST varchar(400), MONEYMOST varchar(400)
, ACCOUNTFEE decimal(24,6)
, PECCANCYFEE decimal(24,6)
, SERIALNO varchar(400)
);
create table if not exists PAMS_ASSET_INFO (AssetStatus varchar(40), SerialNo varchar(64),
  OrgID varchar(64)
, ASSETTYPE varchar(400)
, ASSETATTRIBUTE varchar(400)
, OPERATEORGID varchar(400)
, UPDATEDATE varchar(400)
, APPLYUSERID varchar(400)
, INPUTDATE varchar(400)
, BAR_CODE_NO varchar(400)
, INACCOUNTSTATUS varchar(400)
);
create table if not exists POL_BUDGET (ACCOUTINGPERIOD varchar(400), BUDGETID varchar(64), ENDDATE varchar(32), INDEXID varchar(64), INDEXNAME varchar(400), ISCURRENT varchar(400), PolicyID varchar(64), STARTDATE varchar(32), TARGET1 varchar(400), TARGET2 varchar(400), UPDATETIME varchar(32), UPDATEUSER varchar(400));
create table if not exists POL_DEF (ParentID varchar(64)
, APPROVESUM decimal(24,6)
, POLICYTYPE varchar(400)
, APPROVENUMBER varchar(400)
, POLICYID varchar(400)
, TESTSTART varchar(400)
, TESTEND varchar(400)
, EFFSTATUS varchar(400)
);
create table if not exists PUTOUT_ACCOUNT (AccountInBank varchar(400), AccountInFlag varchar(40), AccountInName varchar(400), AccountInNo varchar(64), AccountOutBank varchar(400), AccountOutFlag varchar(40), AccountOutName varchar(400), AccountOutNo varchar(64), AccountType varchar(40), ApproveInOpinion varchar(4000), ApproveInStatus varchar(40), ApproveOutOpinion varchar(4000), ApproveOutStatus varchar(40), Currency varchar(400), FromAccountNo varchar(64), InputDate varchar(32), InputOrgID varchar(64), InputUserID varchar(64), Modified varchar(400), ObjectNo varchar(64), ObjectType varchar(40), RelativeSerialNo varchar(64), SerialNo varchar(64), Sum decimal(24,6), TurnFee decimal(24,6), UpdateDate varchar(32)
, BANKFLAGIN varchar(400)
, BANKFLAGOUT varchar(400)
, CLEARINGTYPE varchar(400)
, STATUS varchar(400)
, RET_SEQ_NO varchar(400)
, CONSIGNDATE varchar(400)
, RET_MSG varchar(400)
, UPP_DATE varchar(400)
, BIZ_SEQ_TO_UPP varchar(400)
, USE_UPP varchar(400)
, ISTODAYTRANS varchar(400)
, TURNFEETYPE varchar(400)
, TURNMSGTYPE varchar(400)
, PRIORITYLEVEL varchar(400)
, BUSSTYPE varchar(400)
, BUSSTYPENO varchar(400)
, ACCOUNTINBANKID varchar(400)
, ACCOUNTINSUBBANKID varchar(400)
, ACCOUNTINSUBBANK varchar(400)
, UPPAREACODE varchar(400)
, REMARK varchar(400)
, TRANSDATE varchar(400)
, TRANSPHASE varchar(400)
);
create table if not exists RISK_SIGNAL (ActionType varchar(40), INPUTDATE varchar(32), INPUTORGID varchar(64), INPUTUSERID varchar(64), OBJECTNO varchar(64), OBJECTTYPE varchar(40), SerialNo varchar(64), SIGNALNO varchar(64), SIGNALSTATUS varchar(40), SIGNALTYPE varchar(40)
, SIGNALNAME varchar(400)
, SIGNALCHANNEL varchar(400)
, RELATIVESERIALNO varchar(400)
);
create table if not exists SALE_CHANNEL (BelongOrg varchar(400), ChannelCode varchar(64), ChannelType varchar(40), NameForshort varchar(400), PrinterID varchar(64),
  ContractManageOrg varchar(64), SignCenterID varchar(64)
, FIRSTCONTACT varchar(400)
, CORPNAME varchar(400)
, FICTITIOUSPERSON varchar(400)
, CHANNELCLASSIFICATION varchar(400)
, CERTID varchar(400)
, CERTTYPE varchar(400)
, INPUTORGID varchar(400)
, CORPADDR varchar(400)
, STOPBEGINDATE varchar(400)
, STOPENDDATE varchar(400)
, IFGRADUATE varchar(400)
, DISTINGUISH varchar(400)
, DSPCCHANNELTYPE varchar(400)
, INUSED varchar(400)
, IFUNCLEARBODY varchar(400)
);
create table if not exists STATUSCHANGE_INFO (FinishFlag varchar(40), InputDate varchar(32), InputOrgID1 varchar(400), InputUserID1 varchar(400), ObjectNO varchar(64), ObjectType varchar(40), SerialNo varchar(64), Status varchar(40));
create table if not exists T_CREDIT_AGREEMENT (CUSTOMERID varchar(64), CUSTOMERNAME varchar(400));
create table if not exists T_FACT_LOAN (CUSTOMERID varchar(64), CUSTOMERNAME varchar(400));
create table if not exists T_FACT_LOAN_D (CUSTOMERID varchar(64), CUSTOMERNAME varchar(400));
create table if not exists T_FACT_LOAN_M (CUSTOMERID varchar(64), CUSTOMERNAME varchar(400));
create table if not exists USER_CHANGINGLOG (AfterChangingInfo varchar(400), BeforeChangingInfo varchar(400), BusinessNo varchar(64), BusinessType varchar(40), CertType varchar(40), ChangingTime varchar(32), ChangingType varchar(40), ChangingTypeName varchar(400), CustomerID varchar(64), CustomerName varchar(400), LogID varchar(64), OrgID varchar(64), OrgName varchar(400), Remark varchar(4000), UserID varchar(64), UserName varchar(400));
create table if not exists WLS_RECORD (CUSTOMERID varchar(64), CUSTOMERNAME varchar(400));
create table if not exists XB_BUSINESS (BANKCONTRACTNO varchar(64), GUARANTYID varchar(64), SERIALNO varchar(64)
, ACCOUNT integer
, BAR_CODE_NO varchar(400)
);
create table if not exists XB_INSURANCE (GuarantyID varchar(64), ConfirmValue decimal(24,6), GuarantyCurrency varchar(40));
create table if not exists XYD_RATE_CONFIG (EXCUTERATE decimal(24,6), RELATIVESERIALNO varchar(64), SERIALNO varchar(64), SORCE_MAX varchar(400), SORCE_MIN varchar(400),
  Rate decimal(24,6), CustomerLevel varchar(40), InputDate varchar(32));
create table if not exists XYD_RATE_CONFIG_LOG (RelativeSerialNo varchar(64), Sorce_Min varchar(400), CustomerLevel varchar(40), Rate decimal(24,6), Sorce_Max varchar(400), InputDate varchar(32), SerialNo varchar(64), ExcuteRate decimal(24,6), LastModifyDate varchar(32));
-- Tables 007-021 share with 001-006 (issue 18).
create table if not exists GUARANTY_ORG (OperateOrg varchar(400));
create table if not exists NONCHANGE_INFO (SerialNo varchar(64));
create table if not exists PRODUCT_EDOC (BUSINESSTYPE varchar(40), EDOCNO varchar(64), IsAssureMutex varchar(400), IsGuarantyMutex varchar(400), IsImpawnMutex varchar(400), TRADEDOCTYPE varchar(40)
, GUARANTYTYPE varchar(400)
);
create table if not exists RATE_PARAMETER (BusinessType varchar(40), DefaultRateFloat varchar(400), MaxRateFloat varchar(400), MinRateFloat varchar(400), OrgID varchar(64), RateFloatType varchar(40), RateNo varchar(64), Status varchar(40));
create table if not exists SIGNCENTER_INFO (Address varchar(4000), CenterID varchar(64)
, BELONGORG varchar(400)
, STAMPERAPPLYER varchar(400)
, ISKEYPRINT varchar(400)
, CENTERNAME varchar(400)
, STATUS varchar(400)
, TEL varchar(400)
, ADDRESSCODE varchar(400)
, BRANCHCOMPANYLANLON varchar(400)
);
-- Tables the SQL of the 006 app/seldetia/impl classes names that other parts name too (issue 18).
create table if not exists LOAN_BALANCE_OFF (PUTOUTNO varchar(400), BUSINESSSUM decimal(24,6), CURRENCY varchar(400), NORMALBALANCE decimal(24,6), CONTRACTSERIALNO varchar(400));
create table if not exists IRRRATE_CHANGE_LOG (PUTOUTNO varchar(400), IRRRATE decimal(24,6), INPUTDATE varchar(400));
create table if not exists GENERAL_RELATIVE (OBJECTTYPE varchar(400), OBJECTNO varchar(400), GENERALACCOUNTNO varchar(400));
create table if not exists LEGALFARE (PAYAMOUNT decimal(24,6), ACTUALAMOUNT decimal(24,6), OBJECTNO varchar(400), PAYOFFFLAG varchar(400), SERIALNO varchar(400), RETURNSOURCE varchar(400), ORGID varchar(400) , OBJECTTYPE varchar(400) , FARETYPE varchar(400) , INPUTDATE varchar(400) , CURRENCY varchar(400) , USERID varchar(400) , UPDATEDATE varchar(400) , CHANNEL varchar(400) , DEDUCTACCNO varchar(400));
create table if not exists BUSINESS_CHANGE_LOG (SERIALNO varchar(400), OBJECTTYPE varchar(400), OBJECTNO varchar(400), CHANGEDATE varchar(400), STATUS varchar(400), TRANSID varchar(400), COLNAME varchar(400), OLDVALUE decimal(24,6), NEWVALUE decimal(24,6), RELATIVESERIALNO varchar(400));
create table if not exists T_CONF_DATASPLIT_COLUMN (ORDERID varchar(400), PROJECTNO varchar(400));
create table if not exists DES_CONTENTS_INFO_LOG (CONTENTS_INFO varchar(400), BAR_CODE varchar(400));
create table if not exists IMPORT_BACK_BILL (BILLSTATUS varchar(400), BATCHNO varchar(400), SERIALNO varchar(400), PUTOUTNO varchar(400), BILLTYPE varchar(400), ACCDATE varchar(400), CURRENCY varchar(400), ACTUALOVERDUECORP decimal(24,6), ACTUALINTE decimal(24,6), ACTUALINNERINTEFINE decimal(24,6), ACTUALPAYAMOUNT1 decimal(24,6), INPUTUSERID varchar(400), INPUTORGID varchar(400), INPUTDATE varchar(400), STERM integer, PAYDATE varchar(400), PAYOVERDUECORP decimal(24,6), PAYINTE decimal(24,6), PAYINNERINTEFINE decimal(24,6), PAYOUTINTEFINE decimal(24,6), ACTUALOUTINTEFINE decimal(24,6), PAYAMOUNT1 decimal(24,6), POUNDAGE integer, PAYCONSULTFEE decimal(24,6), ACTUALPAYCONSULTFEE decimal(24,6), DCSTATUS varchar(400), DCPAYDATE varchar(400), DCPAYCORP decimal(24,6), DCACTUALCORP decimal(24,6), DCPAYINTE decimal(24,6), DCACTUALINTE decimal(24,6), DCPAYOUTFINE decimal(24,6), DCACTUALOUTFINE decimal(24,6), DCPAYINNERFINE decimal(24,6), DCACTUALINNERFINE decimal(24,6), PAYINNERINTE decimal(24,6), ACTUALINNERINTE decimal(24,6), PAYOUTINTE decimal(24,6), ACTUALOUTINTE decimal(24,6), TRANSCHANEL varchar(400), PAYINTEPENALTY decimal(24,6), SPAYINTEPENALTY decimal(24,6), PAYCOMPOUNDINTE decimal(24,6), SPAYCOMPOUNDINTE decimal(24,6), ORGPAYAMOUNT decimal(24,6), ORGACTUALPAYAMOUNT decimal(24,6), TOTALAMT decimal(24,6), TRANSFERID varchar(400), TRANSFERORGNAME varchar(400));
create table if not exists PAY_TOTAL_AMT (ACCFLAG varchar(400), SERIALNO varchar(400), PUTOUTNO varchar(400), ACCDATE varchar(400), INPUTAMT decimal(24,6), ACCAMT decimal(24,6), ACCTYPE varchar(400), INPUTDATE varchar(400), OPERATEUSERID varchar(400), REACCAMT decimal(24,6), CHANNEL varchar(400), CURRENCY varchar(400), BATCHSERIALNO varchar(400));
create table if not exists CCFPY_CCFREPORT (REFID varchar(400), QUERYEDIDTYPE varchar(400), QUERYEDID varchar(400) , QUERYEDNAME varchar(400));
create table if not exists BUSINESS_FEE_DEFINE (LINETOUTALFEESUM decimal(24,6), FEETYPE varchar(400), LINEID varchar(400), FEEPROPORTIOR decimal(24,6), CUSTOMERTYPE varchar(400), FEEPAYMENTTYPE varchar(400), OPERATEORGID varchar(400), FEECALTYPE varchar(400), BUSINESSTYPE varchar(400), FEECHARGEFLAG varchar(400), TERMMONTH varchar(400), BEGINDATE varchar(400), ENDDATE varchar(400), PROJECTNO varchar(400), EXCLUSIVETYPENO varchar(400), PRIMARYPRODUCT varchar(400), LOANSCHEMECODE varchar(400) , MANAGEFEE decimal(24,6) , LINESUM3 varchar(400) , LINEFEESUM decimal(24,6) , FOOTACCOUNT integer);
create table if not exists ACTIVECREDITLIST (SERIALNO varchar(400), LOANSCHEMECODE varchar(400), CUSTOMERNAME varchar(400), CREDITAMOUNT decimal(24,6), CUSTOMERTYPE varchar(400), CERTID varchar(400), INPUTDATE varchar(400), CUSTOMERPRICINGTYPE varchar(400), DATEOFCOMMENCEMENT varchar(400), PERSONALINCOMEMONTHLY decimal(24,6), STATE varchar(400), DATEOFEXPIRY varchar(400) , CERTTYPE varchar(400) , EMPLOYMENTTYPE varchar(400) , REMARKS varchar(400) , INPUTUSERID varchar(400) , INPUTORG varchar(400));
create table if not exists QUERY_ORG_CONFIGURE (ORGNAME varchar(400), SERIALNO varchar(400), NEEDIMAGE integer, NEEDEXPORTIMAGE integer , CURRENSTATE varchar(400) , APPLICABLEREGION varchar(400) , INTERMEDIARYTYPE varchar(400));
create table if not exists CARD_DETAIL (TOTALSUM decimal(24,6), EXPRESSIONVALUE decimal(24,6), APPLYSERIALNO varchar(400), PHASENO varchar(400), SETNO varchar(400) , VARIABLEID varchar(400) , VARIABLEVALUE decimal(24,6) , EXPRESSION varchar(400));
create table if not exists RESTRUCTURE_RELATIVE (SERIALNO varchar(400), RESTRUCTCONTRACT varchar(400), RELATIVECONTRACT varchar(400), RESTRUCTTYPE varchar(400), CUSTOMERID varchar(400), RESTRUCTSUM decimal(24,6), RELATIVESUM decimal(24,6), STATUS varchar(400), INPUTDATE varchar(400), INPUTUSERID varchar(400), RELATIVESERIALNO varchar(400));
create table if not exists TASKWILL_PLAN (PLANDATE varchar(400), PLANNO varchar(400), TIMENO varchar(400), ORGID varchar(400), MAX varchar(400));
create table if not exists LOAN_CHANGE_AHEAD (CHANGESERIALNO varchar(400), PUTOUTNO varchar(400), CHANGEDATE varchar(400), AHEADCORP decimal(24,6), BILLKIND varchar(400), CORPTYPE varchar(400), CALCPAYINTE decimal(24,6), FAREPAYINTE decimal(24,6), POUNDAGE integer);
create table if not exists RELATEDPERSON_INFO (OBJECTNO varchar(400), SERIALNO varchar(400), CUSTOMERNAME varchar(400), CERTTYPE varchar(400), CERTID varchar(400), MOBILETELEPHONE varchar(400), RELATEDPERSONTYPE varchar(400), ISCHECKCREDIT varchar(400), INPUTUSER varchar(400), INPUTDATE varchar(400), ISMAPPING varchar(400), OBJECTNO1 varchar(400), THREECHECKRESULT varchar(400), CREDITREPORTCHECKRESULT varchar(400));
create table if not exists SENDMAIL_STATUS (OBJECTNO varchar(400), SERIALNO varchar(400), CERTTYPE varchar(400), CERTID varchar(400), CUSTOMERNAME varchar(400), REPORTSTATUS varchar(400), REPORTMESSAGE integer, INPUTDATE varchar(400), UPDATEDATE varchar(400));
create table if not exists IDENTITYVERIFICATION_INFO (REMARK varchar(400), PICTUREID varchar(400), OBJECTNO varchar(400) , SERIALNO varchar(400) , FREQUENCY varchar(400) , DATETIME varchar(400) , DISTINGUISHINGMARK varchar(400));
create table if not exists CREDIT_AUTHORIZATION (CREDITAUTHFILEID varchar(400), APPLYNO varchar(400), CREDITQUERYFILEID varchar(400) , SERIALNO varchar(400) , CUSTOMERNAME varchar(400) , DATETIME varchar(400) , CUSTOMERCERTTYPE varchar(400) , CUSTOMERCERTID varchar(400) , AUTOMATICSUBMISSIONMETHOD varchar(400) , RETRYCOUNT integer , MESSAGE integer , RETCODE varchar(400) , FILEDSTR1 varchar(400) , FILEDSTR2 varchar(400));
create table if not exists BUSINESS_RESULT (CHECKED varchar(400), STATUS varchar(400), SERIALNO varchar(400), BUSINESSTYPE varchar(400), BUSINESSTYPENAME varchar(400), APPLYSERIALNO varchar(400), SCORELEVEL varchar(400), RELATIVESERIALNO varchar(400), HIGHLOANABLEFUND decimal(24,6), APPLICATIONMATERIAL varchar(400) , INPUTUSER varchar(400) , INPUTTIME varchar(400) , UPDATEUSER varchar(400) , LOANPERIOD integer , GROSSINTEREST decimal(24,6) , MONTHLYAMOUNT decimal(24,6) , MONTHCOSTING varchar(400) , FROMFLAG varchar(400) , ISSMALL varchar(400) , CONFIRMSTATUS varchar(400) , SMALLORG varchar(400));
create table if not exists COMMISION_PARAMETER (STATUS varchar(400), REWARDSTYPE varchar(400), PROMOTETYPE varchar(400), ORGID varchar(400), VALIDITYEND varchar(400), VALIDITYSTART varchar(400), ISFIRSTACTIVEUSER varchar(400), REWARDCOUNT integer, BASICREWARDAMOUNT decimal(24,6), REWARDSTEPLENGTH varchar(400), ACUSTOMERAWARDS decimal(24,6), BCUSTOMERAWARDS decimal(24,6), CCUSTOMERAWARDS decimal(24,6), NOPUSHUSER varchar(400), BASICREWARDCOUNT integer, BASICREWARDSCALE varchar(400), ACUSTOMERAWARDSSCALE varchar(400), BCUSTOMERAWARDSSCALE varchar(400), CCUSTOMERAWARDSSCALE varchar(400) , SERIALNO varchar(400) , EFFECTIVEDAYS integer , REWARDAMOUNT decimal(24,6) , ISCREDITCHECK varchar(400) , ISSIGN varchar(400) , REWARDSSCALE varchar(400));
create table if not exists BUSINESS_RESULT_HISTORY (RELATIVESERIALNO varchar(400), BRSERIALNO varchar(400) , SERIALNO varchar(400) , APPLYSERIALNO varchar(400) , BUSINESSTYPE varchar(400) , BUSINESSTYPENAME varchar(400) , CHECKED varchar(400) , INPUTUSER varchar(400) , INPUTTIME varchar(400) , UPDATEUSER varchar(400) , HIGHLOANABLEFUND decimal(24,6) , LOANPERIOD integer , GROSSINTEREST decimal(24,6) , MONTHLYAMOUNT decimal(24,6) , MONTHCOSTING varchar(400) , APPLICATIONMATERIAL varchar(400) , ISSMALL varchar(400));
create table if not exists CREDIT_CHANGE (RELATIVECONTRACTNO varchar(400), SERIALNO varchar(400), BUSINESSTYPE varchar(400), CUSTOMERNAME varchar(400), FREEZEFLAG varchar(400), APPROVESTATUS varchar(400), BUSINESSSUM decimal(24,6), CREDITBEGINDATE varchar(400), CREDITENDDATE varchar(400), APPLYUSERID varchar(400), APPLYTIME varchar(400), REMARK varchar(400), CHANGETYPE varchar(400));
create table if not exists XYD_RATE_QUERY (CERTID varchar(400), CUSTOMERLEVEL varchar(400), SORCE varchar(400), RATE decimal(24,6), RATE_VALUE decimal(24,6), VAR_X varchar(400), FULLNAME varchar(400), CERTTYPE varchar(400), NEWCUSTOMERTYPE varchar(400), SCHEMENO varchar(400), CUSTOMERCOLUMNTYPE varchar(400), CHILD varchar(400), REF_ID varchar(400), INPUTDATE varchar(400), RATEUPDATEDATE varchar(400), VERSION varchar(400));
create table if not exists XYD_SCORE_CONFIG (VAR_X varchar(400), SERIALNO varchar(400), VERSION varchar(400));
create table if not exists ICRLOANINFO (STATEENDDATE varchar(400), REPORTNO varchar(400), BALANCE decimal(24,6), CREDITLIMITAMOUNT decimal(24,6), TYPE varchar(400), STATE varchar(400), GUARANTEETYPE varchar(400), PAYMENTCYC varchar(400), OPENDATE varchar(400), LATEST24STATE varchar(400), CURRENCY varchar(400) , CLASS5STATE varchar(400) , REMAINPAYMENTCYC decimal(24,6) , SCHEDULEDPAYMENTAMOUNT decimal(24,6) , SCHEDULEDPAYMENTDATE varchar(400) , ACTUALPAYMENTAMOUNT decimal(24,6) , RECENTPAYDATE varchar(400) , CURROVERDUECYC decimal(24,6) , CURROVERDUEAMOUNT decimal(24,6) , OVERDUE31TO60AMOUNT decimal(24,6) , OVERDUE61TO90AMOUNT decimal(24,6) , OVERDUE91TO180AMOUNT decimal(24,6) , OVERDUEOVER180AMOUNT decimal(24,6) , SERIALNO varchar(400) , BIZTYPE varchar(400) , CUE varchar(400) , FINANCEORG varchar(400) , ACCOUNT integer , ENDDATE varchar(400) , PAYMENTRATING varchar(400) , STATEENDMONTH varchar(400) , BEGINMONTH varchar(400) , ENDMONTH varchar(400) , BADBALANCE decimal(24,6) , LOANACCTSTATE varchar(400));
create table if not exists XYD_VAR_BEITA (BEITA_VALUE decimal(24,6), BEITA varchar(400), VERSION varchar(400), SERIALNO varchar(400));
create table if not exists XYD_RATE_QUERY_RECORD (OBJECTNO varchar(400), PFKLEVEL varchar(400), PFKVARX varchar(400), PFKSCORE decimal(24,6), PFKRATE decimal(24,6), PFKFLOAT varchar(400), UPDATETIME varchar(400), PFKVERSION varchar(400), REPORTNO varchar(400), HOLDINGDATE varchar(400), ACTIONSCORE decimal(24,6), AUTOLEVEL varchar(400), EMPLOYEETYPE varchar(400), ATTRIBUTE1 decimal(24,6), PFKZDSP varchar(400), INSERTTIME varchar(400), ATTRIBUTE2 decimal(24,6));
create table if not exists FIELDSURVEY_INFO (CERTID varchar(400), APPOINTMENTSUM decimal(24,6), EMPLOYEETYPE varchar(400), SERIALNO varchar(400), RELATIVESERIALNO varchar(400), OPERATEUSERID varchar(400), WORKADDBELONGORG varchar(400), SURVEYDATE varchar(400), SURVEYPALCE varchar(400), CUSTOMERNAME varchar(400), INPUTDATE varchar(400), FLAG varchar(400), TYPE varchar(400), PHASENO varchar(400), SEX varchar(400), TEL varchar(400), BUSINESSSUM decimal(24,6), PURPOSE varchar(400), BUSINESSTYPE varchar(400), BUSINESSENTITYNAME varchar(400), FACTORYADD varchar(400), SIGNDATE varchar(400), SURVEYSTATUS varchar(400), OPERATEORGID varchar(400), WORKTELL varchar(400), INPUTORG varchar(400), SIGNREMARK varchar(400), PRIMARYPRODUCT varchar(400), APPROVEREMARK varchar(400), SURVEYMANAGER varchar(400) , PLANINVESTIME varchar(400) , BOOKINGSTATUS varchar(400) , APPOINTMENTDATE3 varchar(400) , EXCEPTIONDESCRIBE3 varchar(400) , STARTLATITUDELONGITUDE varchar(400) , PADSTARTLOCATIONTIME varchar(400) , STARTADDRESS varchar(400) , ENDLATITUDELONGITUDE varchar(400) , PADENDLOCATIONTIME varchar(400) , ENDADDRESS varchar(400) , CONCLUDED varchar(400) , APPOINTMENTDATE2 varchar(400) , EXCEPTIONDESCRIBE2 varchar(400) , APPOINTMENTDATE1 varchar(400) , EXCEPTIONDESCRIBE1 varchar(400) , DESCRIBED varchar(400) , ALLOTSURVEYDATE varchar(400) , ALLOTSURVEYPALCE varchar(400) , MANAGERREMARK varchar(400) , DIRECTORREMARK varchar(400));
create table if not exists SURVEY_REPORT (CONCLUDED varchar(400), SERIALNO varchar(400), OPERATETRUTH varchar(400), RELATIVESERIALNO varchar(400), EMPLOYEETYPE varchar(400), OPERATESTATUS varchar(400), CUSTOMERID varchar(400), HIDDENRISK varchar(400), SERVICEINVESTMENT varchar(400), SERVICEINVESTMENTDESCRIBE varchar(400), CASHFLOW decimal(24,6), OPERATIONSTABILITY varchar(400), OTHEREXCEPTION varchar(400) , DISTANCE varchar(400));
create table if not exists HOUSE_PROPERTY_INFO (HOUSEADDRESS varchar(400), OBJECTNO varchar(400), SERIALNO varchar(400), RULEFLAG varchar(400), GUARANTY varchar(400), HOUSECERTIFICATE varchar(400), HOUSEADDRESSDETAIL varchar(400), HOUSEPROPERTY varchar(400), HOLDINGDATE varchar(400), OWNEDAMOUNT decimal(24,6), OWNEDPROPORTION decimal(24,6), HOUSEACREAGE integer, AVERAGEPRICE decimal(24,6), HANDAVERAGEPRICE decimal(24,6), REMARK varchar(400), PLANNEDUSES varchar(400), PLEDGEHOUSETYPE varchar(400), RENTOUTCONDITION varchar(400), COVEREDAREA varchar(400), TOTALFLOORS varchar(400), PLEDGEDATE varchar(400), SPEC varchar(400), EVALUATETOTAL1 varchar(400), EVALUATETOTAL2 varchar(400), COMPLETEDATE varchar(400), MARKED varchar(400), LANDSERIALNO varchar(400), LANDTYPE varchar(400), USUFRUCTTYPE varchar(400), USUFRUCTAREA varchar(400), HOUSESIT varchar(400), ENDDATE varchar(400), DROITTYPE varchar(400), DROITPROPERTY varchar(400), PURPOSE varchar(400), ASSOLUTAAREA varchar(400), SHAREAREA varchar(400), COOWNERCONDITION varchar(400), REGISTERTIME varchar(400) , CASEID varchar(400));
create table if not exists SALE_MANAGER_DSPC (SERIALNO varchar(400), WORKTYPE varchar(400), UUID varchar(400), BELONGORG varchar(400), CUSNAME varchar(400), SALERNAME varchar(400) , PHONE varchar(400));
create table if not exists JOINTGUARANTY_INFO (BUSINESSSUM decimal(24,6), SERIALNO varchar(400), CUSTOMERID varchar(400), OBJECTTYPE varchar(400), OBJECTNO varchar(400), CUSTOMERTYPE varchar(400), CUSTOMERNAME varchar(400), CYCLESUM decimal(24,6), CYCLEFLAG varchar(400), BANKFLAG varchar(400), INPUTORGID varchar(400), INPUTUSERID varchar(400), RATEFLOAT decimal(24,6));
create table if not exists LOCALGUIDE_VACATE_HIS (SERIALNO varchar(400), VACATEDATE varchar(400), STATUS varchar(400), USERID varchar(400), VACATETIME varchar(400) , BELONGORG varchar(400));
create table if not exists CUX_FND_FLEX_VALUES (FLEX_VALUE_SET_ID varchar(400), ENABLED_FLAG varchar(400), SUMMARY_FLAG varchar(400), FLEX_VALUE decimal(24,6));
create table if not exists MOVEMENT_PARAMETER (EFFICIENTDATE varchar(400), PURCHASENO varchar(400), SERIALNO varchar(400), DISABLEDATE varchar(400), PURCHASESERIALNO varchar(400));
create table if not exists COMMISSIONRATE_RALETIVE (TERM integer, RELATIVENO varchar(400), COMMISSIONRATE decimal(24,6));
create table if not exists REACHUSERINFO (CERTID varchar(400), INPUTDATE varchar(400) , SERIALNO varchar(400) , USERNAME varchar(400) , GENDER varchar(400) , BIRTHDAY varchar(400) , ADDRESS varchar(400) , NATIVEADD varchar(400) , VALIDDATE varchar(400) , PHONE varchar(400) , INPUTDATETIME varchar(400));
create table if not exists ZX_LOANRECORD (LATEST6SUM decimal(24,6), REPORTNO varchar(400), BALANCE decimal(24,6), SERIALNO varchar(400), VOUCHTYPE varchar(400), OPENDATE varchar(400), CREDITLINE decimal(24,6), LATEST12SUM decimal(24,6), CREDITSTATE varchar(400), OVERDUE31DAY varchar(400), TYPENO varchar(400), PAYMENTCYC varchar(400));
create table if not exists ZX_CREDITRECORD (LATEST6SUM decimal(24,6), REPORTNO varchar(400), LATEST12SUM decimal(24,6), SERIALNO varchar(400), OPENDATE varchar(400), STATE varchar(400), CARDTYPE varchar(400), CREDITLINE decimal(24,6), SHARECREDITLIMITAMOUNT decimal(24,6), USEDCREDITLIMITAMOUNT decimal(24,6), USEDHIGHESTAMOUNT decimal(24,6), CURROVERDUECYC decimal(24,6), CURROVERDUEAMOUNT decimal(24,6));
create table if not exists ZXRECORD_QUERY (ORGSUM1 decimal(24,6), REPORTNO varchar(400), ORGSUM2 decimal(24,6), SERIALNO varchar(400), ORGSUM3 varchar(400));
create table if not exists LOANRECORD_INFO (LATEST6SUM decimal(24,6), REPORTNO varchar(400), BALANCE decimal(24,6), SERIALNO varchar(400), VOUCHTYPE varchar(400), OPENDATE varchar(400), CREDITLINE decimal(24,6), LATEST12SUM decimal(24,6), CREDITSTATE varchar(400), TYPENO varchar(400), PAYMENTCYC varchar(400));
create table if not exists CREDITCONSULT_RECORD (LATEST6SUM decimal(24,6), REPORTNO varchar(400), LATEST12SUM decimal(24,6), SERIALNO varchar(400), OPENDATE varchar(400), STATE varchar(400), CARDTYPE varchar(400), CREDITLINE decimal(24,6), SHARECREDITLIMITAMOUNT decimal(24,6), USEDCREDITLIMITAMOUNT decimal(24,6), USEDHIGHESTAMOUNT decimal(24,6), CURROVERDUECYC decimal(24,6), CURROVERDUEAMOUNT decimal(24,6));
create table if not exists RECORDCONSULT_QUERY (ORGSUM1 decimal(24,6), REPORTNO varchar(400), ORGSUM2 decimal(24,6), SERIALNO varchar(400));
create table if not exists COMMISION_INFO_PARAMETER (STATUS varchar(400), VALIDITYSTART varchar(400), VALIDITYEND varchar(400), REWARDSTYPE varchar(400), ORGID varchar(400), SERIALNO varchar(400), MINREWARDSUSERCOUNTS varchar(400), MAXREWARDSUSERCOUNTS varchar(400), MINREWARDSCUSTOMERCOUNTS varchar(400), MAXREWARDSCUSTOMERCOUNTS varchar(400), MINTOTALLENDING varchar(400), MAXTOTALLENDING varchar(400), JOB varchar(400), CHANNELTYPE varchar(400) , ACUSTOMERAWARDS decimal(24,6) , BCUSTOMERAWARDS decimal(24,6) , CCUSTOMERAWARDS decimal(24,6));
create table if not exists KEYMSG_CHANGE (OBJECTTYPE varchar(400), OBJECTNO varchar(400), TEMPLATENO varchar(400), FLOWNO varchar(400), PHASENO varchar(400), MODIFYUSERID varchar(400), MODIFYDATE varchar(400), COL varchar(400), COLNAME varchar(400), OLDVALUE decimal(24,6), NEWVALUE decimal(24,6), EDITSOURCE varchar(400));
create table if not exists CONCENTRATION_CHECK (CHECKUSERID varchar(400), PUTOUTNO varchar(400));
create table if not exists ACCT_FEE_DETAIL (SERIALNO varchar(400), OBJECTTYPE varchar(400), OBJECTNO varchar(400), AMOUNT decimal(24,6), FEETYPE varchar(400), ORGID varchar(400), CURRENCY varchar(400), BEGINDATE varchar(400), ENDDATE varchar(400), STATUS varchar(400), IFDEFERRED varchar(400), INPUTUSERID varchar(400), INPUTORGID varchar(400), FINISHAMT decimal(24,6), OCCURDATE varchar(400), DEDUCTACCNO varchar(400), FLAG varchar(400), BANKFLAG varchar(400), RELATIVESERIALNO varchar(400), PAYMETHOD varchar(400));
create table if not exists DATACHECK_UNION (CERTTYPE varchar(400), SERIALNO varchar(400), BARELATION varchar(400), BANO varchar(400), PRODUCTTYPE varchar(400), PRODUCTNAME varchar(400), APPLYDATE varchar(400), APPLYSUM decimal(24,6), APPLYSTATUS varchar(400), PUTOUTDATE varchar(400), PUTOUTSUM decimal(24,6), PUTOUTTERM integer, PAYMENTTYPE varchar(400), LOANBALANCE decimal(24,6), FINISHDATE varchar(400), LOANSTATUS varchar(400), INSOSOURCE varchar(400), CERTID varchar(400), INSERTTIME varchar(400), CUSTNAME varchar(400), THISAPPLYNO varchar(400), USERID varchar(400), REASONCODE varchar(400), APPROVESUM decimal(24,6), ISCYCLEFLAG varchar(400), SUBSERIALNO varchar(400), OVERDUEDAYS integer, UPDATETIME varchar(400));
create table if not exists MAIL_CONFIG (RECIPIENT varchar(400), BELONGORG varchar(400), LINEID varchar(400), DISPRECIPIENT varchar(400), SENDER varchar(400), COPIED varchar(400), PARTNERNAME varchar(400), SENDERPASSWORD varchar(400), DISPSENDER varchar(400), SERIALNO varchar(400), DISPCOPIED varchar(400), DISPSENDERPASSWORD varchar(400));
create table if not exists CUSTOMER_SERVICE (TASKDATE varchar(400), SERVICEID varchar(400), SERVICENAME varchar(400), CREDITWAITTASK varchar(400), CREDITFINISHETASK varchar(400), CREDITNEWCUSTOMER varchar(400), CREDITPASS varchar(400), CREDITNOPASS varchar(400), UPLOADREPROT varchar(400), INFOWAITTASK varchar(400), INFOLOSE varchar(400), INFOGIVEUP varchar(400), INFONOQUALITY varchar(400), INFOPASS varchar(400), INFONEWCUSTOMER varchar(400), SINGNCOUNT integer, CREATETIME varchar(400), UPDATETIME varchar(400));
create table if not exists ACCUMULATION_APPLY (CONTRACTNO varchar(400), FUNDSERIALNO varchar(400), PAYMENTCARDID varchar(400), SERIALNO varchar(400), CREDITAPPLYNO varchar(400), OWNERCOUNT integer);
create table if not exists BAIL_APPLY_INFO (SERIALNO varchar(400), OBJECTTYPE varchar(400), BAILRATIO decimal(24,6), RELATIVESERIALNO varchar(400), OBJECTNO varchar(400), BAILBASERATE decimal(24,6), RELATIVESUBTYPE varchar(400), RELATIVETYPE varchar(400) , BAILACCOUNT integer , BAILMFCUSTOMER varchar(400) , MFCUSTOMERNAME varchar(400) , BAILFREEZEACCOUNT integer , MFFREEZECUSTOMERNAME varchar(400) , BAILRELEASEACCOUNT integer , MFRELEASECUSTOMERNAME varchar(400) , BAILCURRENCY varchar(400) , DEPOSITNO varchar(400) , STATUS varchar(400) , ISANOTHERBAILFLAG varchar(400) , INPUTDATE varchar(400) , INPUTUSERID varchar(400) , INPUTORGID varchar(400) , UPDATEDATE varchar(400) , UPDATEUSERID varchar(400) , UPDATEORGID varchar(400) , SUBSERIALNO varchar(400) , BANKFLAG varchar(400) , BAILSUM decimal(24,6) , CHANGESUM decimal(24,6) , RELATIVENAME varchar(400) , RELATIVESUBSERIALNO varchar(400) , RELATIVESUBNAME varchar(400));
create table if not exists SALE_MANAGE (WORKED varchar(400), SERIALNO varchar(400), OPERATEUSERID varchar(400));
create table if not exists PROJECT_LIST_INFO (STATUS varchar(400), PROJECTNO varchar(400), APPLYSERIALNO varchar(400), ENDDATE varchar(400), SERIALNO varchar(400) , CAL_INCOME decimal(24,6) , CERTTYPE varchar(400) , CERTID varchar(400) , CUSTOMERNAME varchar(400) , CUSTOMERTYPE varchar(400) , BUSINESSSUM decimal(24,6) , EMPLOYEETYPE varchar(400) , CUSTOMERID varchar(400) , REMARK varchar(400) , CONTRACT_SERIALNO varchar(400) , BUSINESSTYPE varchar(400) , ENT_NAME varchar(400) , BUSINESSRATE decimal(24,6) , RATE_TYPE varchar(400) , BEGINDATE varchar(400));
create table if not exists PROJECT_APPLY (SERIALNO varchar(400), PROJECT_CZL varchar(400), PROJECT_FSFW varchar(400), PROJECT_XCSJ varchar(400), PROJECT_SNDJYL varchar(400), PROJECT_SHS varchar(400), PROJECT_ZJSP varchar(400), PROJECT_SCPJ varchar(400), ENTER_YEAR varchar(400), ENTER_AREA varchar(400), ENTER_YZJYQ varchar(400), ENTER_SALE_SUM decimal(24,6), ENTER_SRGSFS varchar(400), ENTER_SRGSFS_OTHER varchar(400), PROJECTNO varchar(400), PROJECTNAME varchar(400), INPUT_ORGID varchar(400), MANAGER_USERID varchar(400), BUSINESSSUM decimal(24,6), APPLY_TYPE varchar(400), UPDATEDATE varchar(400), INPUTDATE varchar(400), OCCUR_TYPE varchar(400), BUSINESSTYPE varchar(400), BRANCH_BANK_ORGID varchar(400));
create table if not exists CAPITALCONTROL_INFO (BELONGORG varchar(400), BUYERACCOUNTNO varchar(400), APPLYUSER varchar(400), SERIALNO varchar(400), TRANSFERSTATUS varchar(400), APPROVEUSER varchar(400), DECONTROLTYPE varchar(400), BUYERNAME varchar(400), RELATIVEBARCODE varchar(400) , BUYERACCOUNTBANK varchar(400) , HOUSEADDRESS varchar(400) , STOP_FLAG1 varchar(400) , STOP_FLAG2 varchar(400) , STOP_DATE varchar(400) , STOP_TIME varchar(400) , ACCT_NO varchar(400) , FLAG varchar(400) , FREEZE_NO varchar(400) , TRANSSUM decimal(24,6) , REMITTEEACCOUNTCHECK varchar(400) , REMITTEE varchar(400));
create table if not exists ORG_CHANGE_RELATIVE (CHANGESERIALNO varchar(400), RELATIVESERIALNO varchar(400), CUSTOMERID varchar(400), BUSINESSTYPE varchar(400), OPERATEORGID varchar(400), OPERATER varchar(400), SALETEAMID varchar(400));
create table if not exists BUSINESS_IND_RELA (OBJECTTYPE varchar(400), OBJECTNO varchar(400) , NOFAMILYNAME varchar(400) , NOFAMILYTELEPHONE varchar(400) , COUNTRYZONE varchar(400) , NOFAMILYMOBILETELEPHONE varchar(400) , FAMILYRELATIONSHIP varchar(400) , FAMILYTELEPHONE varchar(400) , TELAREA varchar(400) , FAMILYMOBILETELEPHONE varchar(400) , REMARK2 varchar(400) , FAMILYNAME varchar(400) , KINSFOLK_CORP_AREA varchar(400) , TELZONE varchar(400) , REMARK1 varchar(400) , NOFAMILYRELATIONSHIP varchar(400));
create table if not exists WORKCONSULT_RECORD (REPORTNO varchar(400), SERIALNO varchar(400), EMPLOYER varchar(400), EMPLOYERADDRESS varchar(400), OCCUPATION varchar(400), INDUSTRY varchar(400), DUTY varchar(400), TITLE varchar(400), STARTYEAR varchar(400), GETTIME varchar(400));
create table if not exists SCENARIO_VARIABLE (SCENARIOID varchar(400));
create table if not exists SCRIPT_BINDING (SCENARIOID varchar(400));
create table if not exists SCRIPT_COLUMNS (SCENARIOID varchar(400));
create table if not exists SCRIPT_VARIABLE (SCENARIOID varchar(400));
create table if not exists CONTRACT_TRANSFER (TRANSFERCONTRACT varchar(400), SERIALNO varchar(400), LASTTRANSDATE varchar(400), FILEPATH varchar(400), TRANSFLAG varchar(400));
create table if not exists TRANSFER_RECORD (TRANSFERCONTRACT varchar(400), SERIALNO varchar(400), PUTOUTNO varchar(400), STATUS varchar(400));
create table if not exists ZX_PROFESSIONAL (REPORTNO varchar(400), SERIALNO varchar(400), EMPLOYER varchar(400), EMPLOYERADDRESS varchar(400), OCCUPATION varchar(400), INDUSTRY varchar(400), DUTY varchar(400), TITLE varchar(400), STARTYEAR varchar(400), GETTIME varchar(400));
create table if not exists APPLICANTRESULT (RISKSCORE decimal(24,6), RISKLEVEL varchar(400), DECISIONRESPONSESERIALNO varchar(400) , SERIALNO varchar(400) , APPLYSERIALNO varchar(400) , APPLICATIONTYPE varchar(400) , CUSTOMERNAME varchar(400) , ID varchar(400) , REFUSEREASONCODE varchar(400) , INPUTTIME varchar(400) , CREDITSCORE1 varchar(400) , CREDITSCORE2 varchar(400) , FRAUDSCORE1 varchar(400) , FRAUDSCORE2 varchar(400));
create table if not exists POLICY_INFO (YEARAMT decimal(24,6), TOLSUM decimal(24,6), SERIALNO varchar(400), RULEFLAG varchar(400), OBJECTNO varchar(400), OBJECTTYPE varchar(400), POLICYFLAG varchar(400), POLICYNAME varchar(400), POLICYNO varchar(400), EFFECTDATE varchar(400), POLICYSTATUS varchar(400), GIVEFEEWAY varchar(400), MONTHAMT decimal(24,6), PAYSTERM integer, PAYTOLSTERM integer, CHANGEFLAG varchar(400), POLICYTYPE varchar(400) , INSURANCEFEE decimal(24,6));
create table if not exists LOAN_AMOUNT_INFO (PRIMARYPRODUCT varchar(400), HOUSEHOLDVALUE decimal(24,6), SERIALNO varchar(400), APPLYSERIALNO varchar(400), LOANTERM integer, HOUSEADDRESS varchar(400), INCOMESOURCE varchar(400), HOUSEHOLDVALUE2 varchar(400), MONTHLYTURNOVER varchar(400), HOUSEADDRESS2 varchar(400), SHIPLEVEL varchar(400), TOTALINSURANCEFEE decimal(24,6), ISSIXMONTHPAYFUND varchar(400), MONTHLYREPAYAMT decimal(24,6), GRADUATEDATE varchar(400), EDUCATION varchar(400), EDUDEGREE varchar(400), PRELOANAMT decimal(24,6));
create table if not exists PRODUCTSELECTED (PRODUCTCODE varchar(400), DECISIONRESPONSESERIALNO varchar(400), APPLYSERIALNO varchar(400), RISKSCORELEVEL varchar(400), NEWRISKLEVEL varchar(400), ENTRYFLAG varchar(400) , SERIALNO varchar(400) , PRIMARYPRODUCT varchar(400) , INPUTTIME varchar(400) , LOANAMT decimal(24,6) , LOANTERM integer , RISKFLAG varchar(400) , MAXLOANAMT decimal(24,6));
create table if not exists REFUSE_LIST (REFUSEFLAG varchar(400), CERTID varchar(400) , SERIALNO varchar(400) , DATADATE varchar(400) , SOURCE varchar(400) , CUSTOMERNAME varchar(400) , PUTOUTDATE varchar(400));
create table if not exists PUTOUT_PLAN (PUTOUTVOUCH varchar(400), SERIALNO varchar(400));
create table if not exists PUTOUT_TIME (SERIALNO varchar(400), OBJECTNO varchar(400), OBJECTTYPE varchar(400), BEGINTIME varchar(400), ENDTIME varchar(400));
create table if not exists CREDIT_TASKWILL (STATUS varchar(400), OBJECTNO varchar(400), OBJECTTYPE varchar(400));
create table if not exists BALANCE_DATA (NORMALBALANCE decimal(24,6), CERTID varchar(400) , SERIALNO varchar(400) , DATADATE varchar(400) , SOURCE varchar(400) , CUSTOMERNAME varchar(400) , PUTOUTDATE varchar(400));
create table if not exists GUARANTOR (GUARANTORNAME varchar(400), SERIALNO varchar(400), RULEFLAG varchar(400), GUARANTORCERTID varchar(400), OBJECTNO varchar(400), OBJECTTYPE varchar(400), GUARANTORCERTTYPE varchar(400), MOBILETELEPHONE varchar(400), TEL varchar(400), FAMILYADD varchar(400), WORKCONTACTNAME varchar(400), WORKTEL varchar(400), WORKNAME varchar(400), WORKADD varchar(400), HOUSEZONE varchar(400), HOUSEAREA varchar(400), HOUSEEXT varchar(400), CORPZONE varchar(400), CORPAREA varchar(400), CORPEXT varchar(400));
create table if not exists ANTIFRAUD_TASK (STATUS varchar(400), OBJECTNO varchar(400), OBJECTTYPE varchar(400), TASKENDTIME varchar(400), SERIALNO varchar(400), TASKSTARTTIME varchar(400), UPDATEUSERTD varchar(400), UPDATETIME varchar(400), CHECKTYPE varchar(400), FINALTIME varchar(400), FINALUSERID varchar(400), RESULTCOUNT integer, ERRORINFO varchar(400));
create table if not exists REPAY_PLAN (REPAYDATE varchar(400), PUTOUTNO varchar(400));
create table if not exists PROJECT_CONTRACT (BUSINESSSUM decimal(24,6), ISPAYMENTMODE varchar(400), OCCUR_TYPE varchar(400), PROJECTNO varchar(400), RELATIVESERIALNO varchar(400), PROJECT_APPROVE_RATE decimal(24,6), CONTRACT_STATUS varchar(400), PROJECTNAME varchar(400) , PROJECT_AREA varchar(400) , BRANCH_BANK_ORGID varchar(400) , INPUTDATE varchar(400) , INPUT_ORGID varchar(400) , PROJECT_OWNER varchar(400) , BUSINESSTYPE varchar(400) , MANAGER_USERID varchar(400) , PROJECT_CZL varchar(400) , PROJECT_FSFW varchar(400) , PROJECT_XCSJ varchar(400) , PROJECT_SNDJYL varchar(400) , PROJECT_SHS varchar(400) , PROJECT_ZJSP varchar(400) , PROJECT_SCPJ varchar(400) , ENTER_YEAR varchar(400) , ENTER_AREA varchar(400) , ENTER_YZJYQ varchar(400) , ENTER_SALE_SUM decimal(24,6) , ENTER_SRGSFS varchar(400) , PROJECT_APPROVE_RATE_TYPE varchar(400));
create table if not exists FEE_RATE (POUNDAGERATE decimal(24,6), TERM integer, STATUS varchar(400), CUSTOMERTYPE varchar(400) , CUSTOMERRATE decimal(24,6));
create table if not exists ICRACCFUND (REPORTNO varchar(400) , SERIALNO varchar(400) , AREA varchar(400) , REGISTERDATE varchar(400) , FIRSTMONTH varchar(400) , TOMONTH varchar(400) , STATE varchar(400) , PAY decimal(24,6) , OWNPERCENT decimal(24,6) , COMPERCENT decimal(24,6) , ORGANNAME varchar(400) , GETTIME varchar(400));
create table if not exists ICRASSURERREPAY (REPORTNO varchar(400));
create table if not exists ICRCOMPETENCE (REPORTNO varchar(400));
create table if not exists ICRCREDITCUE (REPORTNO varchar(400) , HOUSELOANCOUNT integer , OTHERLOANCOUNT integer , FIRSTLOANOPENMONTH varchar(400) , LOANCARDCOUNT integer , FIRSTLOANCARDOPENMONTH varchar(400) , STANDARDLOANCARDCOUNT integer , FIRSTSTANDARDLOANCARDOPENMONTH varchar(400) , ANNOUNCECOUNT integer , DISSENTCOUNT integer , HOUSELOAN2COUNT integer);
create table if not exists ICRENDOWMENTINSURANCEDEPOSIT (REPORTNO varchar(400) , SERIALNO varchar(400) , AREA varchar(400) , REGISTERDATE varchar(400) , MONTHDURATION decimal(24,6) , WORKDATE varchar(400) , STATE varchar(400) , OWNBASICMONEY decimal(24,6) , MONEY decimal(24,6) , ORGANNAME varchar(400) , PAUSEREASON varchar(400) , GETTIME varchar(400));
create table if not exists ICRFORCEEXECUTION (REPORTNO varchar(400));
create table if not exists ICRGUARANTEE (REPORTNO varchar(400) , SERIALNO varchar(400) , ORGANNAME varchar(400) , CONTRACTMONEY decimal(24,6) , BEGINDATE varchar(400) , GUANANTEEMONEY decimal(24,6) , GUARANTEEBALANCE decimal(24,6) , BILLINGDATE varchar(400) , ENDDATE varchar(400) , CLASS5STATE varchar(400));
create table if not exists ICRGUARANTEESUMMARY (REPORTNO varchar(400) , COUNT integer , AMOUNT decimal(24,6) , BALANCE decimal(24,6));
create table if not exists ICRIDENTITY (REPORTNO varchar(400), EDULEVEL varchar(400) , GENDER varchar(400) , BIRTHDAY varchar(400) , MARITALSTATE varchar(400) , MOBILE varchar(400) , OFFICETELEPHONENO varchar(400) , HOMETELEPHONENO varchar(400) , EDUDEGREE varchar(400) , POSTADDRESS varchar(400) , REGISTEREDADDRESS varchar(400));
create table if not exists ICRLATEST5YEAROVERDUEDETAIL (REPORTNO varchar(400) , ACCOUNT integer , SERIALNO varchar(400) , MONTH decimal(24,6) , LASTMONTHS decimal(24,6) , AMOUNT decimal(24,6));
create table if not exists ICRLOANCARDINFO (REPORTNO varchar(400), OPENDATE varchar(400), STATE varchar(400), BIZTYPE varchar(400), CREDITLIMITAMOUNT decimal(24,6), SHARECREDITLIMITAMOUNT decimal(24,6), USEDCREDITLIMITAMOUNT decimal(24,6), USEDHIGHESTAMOUNT decimal(24,6), CURROVERDUECYC decimal(24,6), CURROVERDUEAMOUNT decimal(24,6), LATEST24STATE varchar(400), CURRENCY varchar(400) , LATEST6MONTHUSEDAVGAMOUNT decimal(24,6) , SCHEDULEDPAYMENTAMOUNT decimal(24,6) , SCHEDULEDPAYMENTDATE varchar(400) , ACTUALPAYMENTAMOUNT decimal(24,6) , RECENTPAYDATE varchar(400) , SERIALNO varchar(400) , ACCOUNT integer , CUE varchar(400) , FINANCEORG varchar(400) , GUARANTEETYPE varchar(400) , STATEENDDATE varchar(400) , BEGINMONTH varchar(400) , ENDMONTH varchar(400) , LOANACCTSTATE varchar(400) , BALANCE decimal(24,6) , BADBALANCE decimal(24,6));
create table if not exists ICROVERDUESUMMARY (REPORTNO varchar(400) , COUNT integer , MONTHS decimal(24,6) , HIGHESTOVERDUEAMOUNTPERMON decimal(24,6) , MAXDURATION decimal(24,6) , COUNT2 decimal(24,6) , MONTHS2 decimal(24,6) , HIGHESTOVERDUEAMOUNTPERMON2 decimal(24,6) , MAXDURATION2 decimal(24,6) , COUNT3 decimal(24,6) , MONTHS3 decimal(24,6) , HIGHESTOVERDUEAMOUNTPERMON3 decimal(24,6) , MAXDURATION3 decimal(24,6));
create table if not exists ICRPROFESSIONAL (REPORTNO varchar(400), EMPLOYER varchar(400), GETTIME varchar(400), EMPLOYERADDRESS varchar(400), OCCUPATION varchar(400), INDUSTRY varchar(400), DUTY varchar(400), TITLE varchar(400), STARTYEAR varchar(400) , SERIALNO varchar(400) , SORTNO varchar(400));
create table if not exists ICRRECORDDETAIL (REPORTNO varchar(400), QUERYDATE varchar(400), QUERYREASON varchar(400) , SERIALNO varchar(400) , QUERIER varchar(400));
create table if not exists ICRRECORDSUMMARY (REPORTNO varchar(400) , ORGSUM1 decimal(24,6) , ORGSUM2 decimal(24,6) , RECORDSUM1 decimal(24,6) , RECORDSUM2 decimal(24,6) , TOWYEARRECORDSUM1 decimal(24,6) , TOWYEARRECORDSUM2 decimal(24,6) , TOWYEARRECORDSUM3 decimal(24,6) , RECORDSUMSELF decimal(24,6));
create table if not exists ICRRESIDENCE (REPORTNO varchar(400), GETTIME varchar(400), ADDRESS varchar(400) , SERIALNO varchar(400) , RESIDENCETYPE varchar(400));
create table if not exists ICRSPECIALTRADE (REPORTNO varchar(400) , ACCOUNT integer , SERIALNO varchar(400) , TYPE varchar(400) , GETTIME varchar(400) , CHANGINGMONTHS decimal(24,6) , CHANGINGAMOUNT decimal(24,6) , CONTENT varchar(400));
create table if not exists ICRSPOUSE (REPORTNO varchar(400) , NAME varchar(400) , CERTTYPE varchar(400) , CERTNO varchar(400) , EMPLOYER varchar(400) , TELEPHONENO varchar(400));
create table if not exists ICRUNDESTORYLOANCARD (REPORTNO varchar(400) , FINANCECORPCOUNT integer , FINANCEORGCOUNT integer , ACCOUNTCOUNT integer , CREDITLIMIT decimal(24,6) , MAXCREDITLIMITPERORG decimal(24,6) , MINCREDITLIMITPERORG decimal(24,6) , USEDCREDITLIMIT decimal(24,6) , LATEST6MONTHUSEDAVGAMOUNT decimal(24,6));
create table if not exists ICRUNDESTORYSTANDARDLOANCARD (REPORTNO varchar(400) , FINANCECORPCOUNT integer , FINANCEORGCOUNT integer , ACCOUNTCOUNT integer , CREDITLIMIT decimal(24,6) , MAXCREDITLIMITPERORG decimal(24,6) , MINCREDITLIMITPERORG decimal(24,6) , USEDCREDITLIMIT decimal(24,6) , LATEST6MONTHUSEDAVGAMOUNT decimal(24,6));
create table if not exists ICRUNPAIDLOAN (REPORTNO varchar(400) , FINANCECORPCOUNT integer , FINANCEORGCOUNT integer , ACCOUNTCOUNT integer , CREDITLIMIT decimal(24,6) , BALANCE decimal(24,6) , LATEST6MONTHUSEDAVGAMOUNT decimal(24,6));
create table if not exists ICRVEHICLE (REPORTNO varchar(400));
create table if not exists ICRFELLBACKSUMMARY (REPORTNO varchar(400) , COUNT integer , COUNT2 decimal(24,6) , COUNT3 decimal(24,6));
create table if not exists FIANCLEKFTDEC_INFO (DEDUCTMODE varchar(400), LINEID varchar(400), ORGID varchar(400));
create table if not exists REPORTCONSULT_INFO (REPORTNO varchar(400), REPORTDATE varchar(400), CUSTOMERNAME varchar(400), CERTTYPE varchar(400), CERTNO varchar(400), EDUEXPERIENCE varchar(400), INPUTUSERID varchar(400), INPUTDATE varchar(400), INPUTORGID varchar(400), FLAG varchar(400), BUSINESSORGID varchar(400), BUSINESSORGNAME varchar(400));
create table if not exists LOANREPAY_INFO (OBJECTTYPE varchar(400), SERIALNO varchar(400), OBJECTNO varchar(400), PAYMONEY decimal(24,6), PAYMENTSEQ varchar(400), PAYSUBJECTSEQ varchar(400), BANKFLAG varchar(400), DEDUCTACCNO varchar(400), STATUS varchar(400), INPUTUSERID varchar(400), INPUTORGID varchar(400), INPUTDATE varchar(400), PAYDATE varchar(400), ACCDATE varchar(400));
create table if not exists ZX_REPORTBASE_INFO (REPORTNO varchar(400), REPORTDATE varchar(400), CUSTOMERNAME varchar(400), CERTTYPE varchar(400), CERTNO varchar(400), EDUEXPERIENCE varchar(400), INPUTUSERID varchar(400), INPUTDATE varchar(400), INPUTORGID varchar(400), FLAG varchar(400));
create table if not exists PY_QUERY_RECORD (PDFFILEURL varchar(400), SERIALNO varchar(400), BUILDENDTIME varchar(400), NAME varchar(400), CERTID varchar(400) , CERTTYPE varchar(400) , QUERYTYPE varchar(400) , SUBREPORTIDS varchar(400) , QUERYRESON varchar(400) , QUERYTIME varchar(400) , PHONENO varchar(400));
create table if not exists LOAN_PURPOSE_INFO (SERIALNO varchar(400) , PURPOSETYPE varchar(400) , BUYCARLICENSENAME varchar(400) , BUYCARPARKNAME varchar(400) , DECFURNAME varchar(400) , DECFURNAMEADMIN varchar(400) , DECFURNAMEHOUSE varchar(400) , DECFURAREA varchar(400) , FURNAMEHOUSE varchar(400) , FURAREA varchar(400) , BUSHOUSENAME varchar(400) , CELEWEDDINGNO varchar(400) , GOLFMEMBERSHIPNAME varchar(400) , BEAUTYHOSPITALNAME varchar(400) , SCHOOLNAME varchar(400));
create table if not exists SYD_BUSINESS_PUTOUT_TEMP (SERIALNO varchar(400), STATUS_CODE varchar(400), PASS_TIME varchar(400) , CONTRACTNO varchar(400));
create table if not exists USER_RELATIONSHIP (FLAG varchar(400), SERIALNO varchar(400), RELATIONNAME varchar(400), CERTID varchar(400), CERTTYPE varchar(400), INPUTUSERID varchar(400), INPUTDATE varchar(400), HEADSHIP varchar(400));
create table if not exists RUSHTASK_MANAGE (BRANCH_ID varchar(400), USER_ID varchar(400), OPER_RESULT varchar(400), RETURN_MSG varchar(400), SERIALNO varchar(400));
create table if not exists SWCUSTOMER_PRICE (ATTRIBUTE varchar(400), GOLDLOANRETURNTYPE varchar(400), MAX_LOAN_TERM integer, MIN_CHECK_BUSINESSSUM decimal(24,6), MAX_CHECK_BUSINESSSUM decimal(24,6), MIN_CYCLE_LOAN_TERM integer, MAX_CYCLE_LOAN_TERM integer, BUSINESSTYPE varchar(400), CUSTOMERTYPE varchar(400), MINLOANTERM integer, MAXLOANTERM integer, ISCUSTOMERFLAG varchar(400) , SOLID_DAY_RATE decimal(24,6) , PRE_END_LOAN_SUM decimal(24,6) , ANALYSPAR varchar(400) , DTI varchar(400) , METHODNAME varchar(400) , CREDITLEVEL varchar(400));
create table if not exists AS400_PUTOUT_RATE (RATE decimal(24,6), ORGID varchar(400), BEGINDATE varchar(400), ENDDATE varchar(400), MAXSUM decimal(24,6));
create table if not exists FLOW_AUDIT (BEGINDATE varchar(400), ENDDATE varchar(400), RATIO decimal(24,6), MAXAMOUNT decimal(24,6), AUDITUSERIDS varchar(400), SALECHANNELS varchar(400), BUSINESSTYPE varchar(400), STATUS varchar(400), AUDITNO varchar(400) , SERIALNO varchar(400) , CHECKSUM decimal(24,6));
create table if not exists GJJ_BUSINESS_INFO (SERIALNO varchar(400), GJJSERIALNO varchar(400), DEDUCTACCNO varchar(400), BUSINESSTYPE varchar(400), PHASESTATUS varchar(400), STATUS varchar(400), OPERATEORGID varchar(400), OPERATEUSERID varchar(400), INPUTORGID varchar(400), INPUTUSERID varchar(400), INPUTDATE varchar(400), CUSTOMERNAME varchar(400), CERTTYPE varchar(400), CERTID varchar(400), SEX varchar(400), ORGID varchar(400));
create table if not exists GUARANTY_GOLD_APPLY (GUARANTYTYPE varchar(400), BUILDBANKID varchar(400), GUARANTYID varchar(400), SERIALNO varchar(400), FREEZENO varchar(400) , CONTRACTSERIALNO varchar(400) , RIGHTID varchar(400) , ACCTNO varchar(400) , STATUS varchar(400) , BEFORECHANGESUM decimal(24,6) , INPUTDATE varchar(400) , FINISHDATE varchar(400) , CHANGESUM decimal(24,6) , BEFORERESUMESUM decimal(24,6) , AFTERRESUMESUM decimal(24,6) , BEGINDATE varchar(400) , AFTERCHANGESUM decimal(24,6));
create table if not exists SET_CREDIT_FLAG (REMARK varchar(400), UPDATETIME varchar(400), UPDATEUSER varchar(400), FLAG varchar(400), ACC_NO varchar(400), BANKFLAG varchar(400) , NEW_ACC_NO varchar(400));
create table if not exists PREPAYMENT_INTERIM (CURDEDUCTDATE varchar(400), AHEADREPAYFETISHAMOUNT decimal(24,6), MANAGEFEE decimal(24,6), MANAGEFEEACTUAL decimal(24,6), MANAGEFEEANNUL decimal(24,6), CURRENTINTEREST decimal(24,6), CURRENTINTERESTACTUAL decimal(24,6), CURRENTINTERESTANNUL decimal(24,6), AHEADREPAYCAPITAL decimal(24,6), AHEADREPAYCAPITALACTUAL decimal(24,6), AHEADREPAYCAPITALANNUL decimal(24,6), BANKREPAYCAPITALANNUL decimal(24,6), BANKCURRENTINTEREST decimal(24,6), CONSULTING decimal(24,6), STERM integer, BILLNO varchar(400), TRANSCHANNEL varchar(400) , PUTOUTNO varchar(400));
create table if not exists ANTIFRAUD_INFO (STATUS varchar(400), FINALTIME varchar(400), FINALUSERID varchar(400), RELATASKNO varchar(400), FILTER_GRADE varchar(400), STATUS_FLAG varchar(400), OBJECTNO varchar(400), OBJECTTYPE varchar(400), AFCHECKTYPE varchar(400), CHINESE_NAME varchar(400), SERIALNO varchar(400), UPDATETIME varchar(400), UPDATEUSERID varchar(400), INFO_CHARACTER varchar(400), AFCHECKVALUE decimal(24,6), CONFIRM_GRADE varchar(400));
create table if not exists ACCUMU_APPLY (SERIALNO varchar(400), CHANNELID varchar(400), SELLERID varchar(400), SELLORGID varchar(400), USERID varchar(400), CREDTYPE varchar(400), CREDLIST varchar(400), CUSTOMERID varchar(400), PHONE varchar(400), EMAIL varchar(400), HOMEADD varchar(400), CONTRACTNO varchar(400), CUSTOMERNAME varchar(400), BEGINDATE varchar(400), DEADLINE varchar(400), BAR_CODE_NO varchar(400));
create table if not exists ANTIFRAUD_MODEL_LIBRARY (MATCHEDCOLUMN varchar(400), DOWHERECLAUSE varchar(400), MODELNO varchar(400), DOCOLUMNSCLAUSE varchar(400), ISUSED varchar(400), DOFROMCLAUSE varchar(400), MATCHEDRESULT varchar(400), ATTRIBUTE1 decimal(24,6), ATTRIBUTE2 decimal(24,6));
create table if not exists PROJECT_PUTOUT_ACCOUNT (RELATIVESERIALNO varchar(400), TEMPFLAG varchar(400) , SERIALNO varchar(400) , ACCOUNTINFLAG varchar(400) , ACCOUNTINNAME varchar(400) , ACCOUNTINNO varchar(400) , ACCOUNTINBANK varchar(400) , PAYEENAME varchar(400) , PAYEEACCOUNT integer , ACCOUNTINSUBBANK varchar(400) , ACCOUNTINSUBBANKID varchar(400));
create table if not exists PUTOUT_TRADEACCOUNT (SERIALNO varchar(400), ACCOUNTINFLAG varchar(400), ACCOUNTINNO varchar(400), PAYEEACCOUNT integer, RELATIVESERIALNO varchar(400), ACCOUNTINNAME varchar(400), TEMPFLAG varchar(400), PAYEENAME varchar(400) , ACCOUNTINBANK varchar(400) , ACCOUNTINSUBBANK varchar(400) , ACCOUNTINSUBBANKID varchar(400));
create table if not exists PURCHASE_PARAMETER (SERIALNO varchar(400), VEHICLENO varchar(400) , VEHICLETYPENO varchar(400) , DEALERID varchar(400));
create table if not exists CUSTOMER_FINANCE (CUSTOMERID varchar(400), OBJECTNO varchar(400), OBJECTTYPE varchar(400) , SERIALNO varchar(400) , MOBILETELEPHONE varchar(400) , FIRSTEMAIL varchar(400) , EMAILADD varchar(400) , PROPERTYSETES varchar(400) , LOCALYEAR varchar(400) , FAMILYSTATUS varchar(400) , FAMILYADD varchar(400) , MONTHCASHOUT varchar(400) , MONTHINCOME decimal(24,6) , FAMILYASSET varchar(400) , OPERATEYEARS varchar(400) , OWNERWORKYEARS varchar(400) , OWNERFAMILYASSET decimal(24,6) , COMMPERATEYEARS varchar(400) , YEARINCOME decimal(24,6) , CREDITREPAYAMT decimal(24,6) , CREDITVOUCHBALANCE decimal(24,6));
create table if not exists SOFT_TELEPHONE (OBJECTTYPE varchar(400), OBJECTNO varchar(400) , DIRECTION varchar(400) , STATUS varchar(400) , RECORDSERIALNO varchar(400) , SERIALNO varchar(400));
create table if not exists LOAN_RPT_PLAN (OBJECTNO varchar(400), OBJECTTYPE varchar(400));
create table if not exists HFTX_CUSTOMER_INFO (SERIALNO varchar(400));
create table if not exists VEHICLE_INFO (MINDIVIDEDPAYMENTS varchar(400), MAXDIVIDEDPAYMENTS varchar(400), VEHICLENO varchar(400), STYLENAME varchar(400), VEHICLETYPENO varchar(400));
create table if not exists VEHICLETYPE_INFO (VEHICLETYPENO varchar(400), BRANDNAME varchar(400), BRANDINDEX varchar(400), VEHICLETYPENAME varchar(400));
create table if not exists COMMISION_INFO (SERIALNO varchar(400), USERNAME varchar(400), STATUS varchar(400), COMMISIONAMOUNT decimal(24,6), CUSTOMERID varchar(400), ORGID varchar(400), USERID varchar(400), REWARDAMONT decimal(24,6), INPUTTIME varchar(400), REWARDTYPE varchar(400) , UCERTID varchar(400) , INPUTUSER varchar(400) , CUSTOMERAWARDSSCALE varchar(400) , BASICRAWARDSSCALE varchar(400) , PUTOUTRAWARDSSCALE varchar(400) , ACTUALBEGINTIME varchar(400));
create table if not exists CUX_INT_ACCOUNT_SET_LINES (SEGMENT3_CODE varchar(400), LOCK_FLAG varchar(400), START_DATE_ACTIVE varchar(400), END_DATE_ACTIVE varchar(400), SET_HEADER_ID varchar(400), ACCOUNT_CODE varchar(400));
create table if not exists CUX_INT_BRANCH_SET_LINES (SEGMENT1_CODE varchar(400), LOCK_FLAG varchar(400), START_DATE_ACTIVE varchar(400), END_DATE_ACTIVE varchar(400), SET_HEADER_ID varchar(400), BRANCH_CODE varchar(400));
create table if not exists PY_REPORT_HEADER (REFID varchar(400), BUILDENDTIME varchar(400) , SERIALNO varchar(400) , BATCHNO varchar(400) , UNITNAME varchar(400) , SUBORGNAME varchar(400) , QUERYUSERID varchar(400) , QUERYCOUNT integer , RECEIVETIME varchar(400) , REPORTID varchar(400) , QUERYREASON varchar(400) , SUBREPORTTYPES varchar(400) , TREATRESULT varchar(400) , HASSYSTEMERROR varchar(400) , ISFROZEN varchar(400));
create table if not exists CUX_INT_ACCOUNT_SET_HEADERS (ENABLED_FLAG varchar(400), SET_HEADER_ID varchar(400), SOURCE_SYSTEM varchar(400));
create table if not exists CUX_INT_BRANCH_SET_HEADERS (ENABLED_FLAG varchar(400), SET_HEADER_ID varchar(400), SOURCE_SYSTEM varchar(400));
create table if not exists SIMPLEAMTCALRESULT (DECISIONRESPONSESERIALNO varchar(400), SERIALNO varchar(400), APPLYSERIALNO varchar(400), PRIMARYPRODUCT varchar(400), PRODUCTCODE varchar(400), LOANTERM integer, LOANAMT decimal(24,6), INPUTTIME varchar(400), MAXLOANAMT decimal(24,6));
create table if not exists REFUSEREASONCODE (SERIALNO varchar(400), APPLYSERIALNO varchar(400), REFUSEREASONCODE varchar(400), DECISIONRESPONSESERIALNO varchar(400), INPUTTIME varchar(400));
create table if not exists PENDINGLOANMAIL_CONFIG (LINEID varchar(400), PARTNERNAME varchar(400), SEND_MODEL varchar(400), SENDER varchar(400), RECIPIENT varchar(400), SEND_DATA_MAX varchar(400), SENDERPASSWORD varchar(400), SEND_TIME_BEGIN1 varchar(400), COPIED varchar(400), SEND_TIME_END1 varchar(400), INPUTUSER varchar(400), SEND_TIME_BEGIN2 varchar(400), INPUTORG varchar(400), SEND_TIME_END2 varchar(400), BELONGORG varchar(400), SEND_TIME_BEGIN3 varchar(400), SEND_TIME_END3 varchar(400), SERIALNO varchar(400) , RECOMMENDSEALFLAG varchar(400));
create table if not exists UPLOAD_LOANDATA (UPLOADFLAG varchar(400), SERIALNO varchar(400), LINEID varchar(400), USERID varchar(400), INPUTDATE varchar(400) , UPLOADPATH varchar(400));
create table if not exists JOBS (SERIALNO varchar(400), JOB varchar(400), STATUS varchar(400), SORTNO varchar(400));
create table if not exists APPLICATIONFORM (SERIALNO varchar(400), AGE integer, IDMATURITY varchar(400));
create table if not exists SIMPLEAMTCALCINFO (SERIALNO varchar(400), GRADUATEYEAR varchar(400));
create table if not exists AMTCALCINFO (SERIALNO varchar(400), ANNUITYBTW2T3 varchar(400), ANNUITYBTW3T4 varchar(400), ANNUITYBTW4T5 varchar(400), ANNUITYBTW5T6 varchar(400), ANNUITYGRT6 varchar(400), ORIGINALPAYMENT decimal(24,6), INSURANCEFEE decimal(24,6));
create table if not exists HOUSEPROPERTYINFO (SERIALNO varchar(400), MUTLOANBALANCE decimal(24,6));
create table if not exists FRAUDCONCLUSION (SERIALNO varchar(400), CAUTIONINFO varchar(400));
create table if not exists APPLICATIONHISTORY (SERIALNO varchar(400), LAYTELYARCHIVEDATE varchar(400), COMREFUSEFLAG varchar(400), CUSMGRREFUSEFLAG varchar(400), CHANNELREFUSEFLAG varchar(400), COMSUSPECTEDFLAG varchar(400), CUSMGRSUSPECTEDFLAG varchar(400), CHANNELSUSPECTEDFLAG varchar(400), CAUTIONINFO varchar(400), APPROVECODE varchar(400));
create table if not exists TONGDUNINFO (SERIALNO varchar(400), TONGDUNINFOCON varchar(400));
create table if not exists CREDITEASEINFO (SERIALNO varchar(400), CREDITEASEINFOCON varchar(400), FRAUDRISKLIST varchar(400), TOTALOVERDUETIME varchar(400), OM3TIME varchar(400), OM6TIME varchar(400));
create table if not exists OWNERLOANHISTORY (SERIALNO varchar(400), OWNERLOANBALANCE decimal(24,6), LATOWNERLOANAMT decimal(24,6), LATOWNERLOANPMT varchar(400), OWNERLOANODDAYS integer, MANAGEDLOANBALANCE decimal(24,6), ODDAYSL24 varchar(400), ODDAYSL12 varchar(400), ODDAYSL6 varchar(400), ODM1L24 varchar(400), ODM1L12 varchar(400), ODM1L6 varchar(400), REFUSEDLIST varchar(400), UNSETTLEDLOMOB varchar(400));
create table if not exists APPLICATHISTORY (SERIALNO varchar(400), LATELYAPPROVERESULT varchar(400), LATELYSCOREREFUSEDAYS integer, APPREFUSEFLAG varchar(400), APPSUSPECTEDFLAG varchar(400));
create table if not exists CUSTOMERCARD_DETAIL (EXPRESSIONVALUE decimal(24,6), TOTALSUM decimal(24,6), REPORTNO varchar(400), CERTID varchar(400), CERTTYPE varchar(400), SETNO varchar(400), OBJECTNO varchar(400));
create table if not exists DOCUMENT_CODE (DOCUMENT_TYPE varchar(400), ID varchar(400), DESCRIPTION varchar(400));
create table if not exists CCF_TRANSACTION_LOG (CONDITIONNO varchar(400), PARTYNO varchar(400), SOURCETARGETCD varchar(400), CONSUMER_SEQ_NO varchar(400));
create table if not exists DEDUCTACCOUNT_MAP (DEDUCTACCNO varchar(400), OLDACCOUNT integer, NEWACCOUNT integer);
create table if not exists LOAN_CANCELRETURN (RETURNSUM decimal(24,6), RETURNINTE decimal(24,6), RETURNFEE decimal(24,6), PUTOUTNO varchar(400));
create table if not exists LOAN_CANCEL (REPAYSUM decimal(24,6), REPAYINTE decimal(24,6), REPAYFEE decimal(24,6), PUTOUTNO varchar(400));
create table if not exists FINANCINGGUARANTEE (LINEID varchar(400), ORGID varchar(400), TYPENO varchar(400), BEGINDATE varchar(400), ENDDATE varchar(400));
create table if not exists CB_AUTHINFO (OBJECTTYPE varchar(400), OBJECTNO varchar(400), L1SUMMIN decimal(24,6), L1SUM decimal(24,6), L2SUMMIN varchar(400), L2SUM decimal(24,6));
create table if not exists LOANBACKSTATUS (SERIALNO varchar(400) , PAYDATE varchar(400));
create table if not exists GROUPDATA (SORTNO varchar(400), GROUPNAME varchar(400));

/*
 * Fills a newly created pre-credit row in aheadwill_info from the same borrower's other row with
 * the highest serial number, all inside the caller's Transaction. run first settles the source
 * serial number and whether the wide or the narrow copy applies. It then overwrites the current
 * row with one UPDATE, and later steps correct single columns that this copy has just written, so
 * they have to stay after it. Last, it duplicates the source's child rows under fresh keys that
 * point at the current serial, and commits once at the end.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.scen.initMemoryOf.InitMemoryUnit;
import com.velvora.script.ScriptObject;

/**
 * @explain:合作机构自动决策，复制基础信息，上报前补齐
 */

public class InsertAheadWillBusinessNew extends Bizlet
{

	/**
	 * Fills the current pre-credit record (attribute SerialNo) from the same borrower's most
	 * recent other record. It copies the main row, then the related child tables, and adjusts
	 * flags according to authorization reason 020, 030 or 050. Returns Success once it completes.
	 */
	@Override
	public Object run(Transaction sqlca) throws Exception{
		//新增预授信业务时根据类型带过来相应的值
		String lSerialNo = escapeSql(DataConvert.toString((String)this.getAttribute("SerialNo")));//预授信流水号
		// CertID narrows the search for the source record and also several reads of the current
		// row. If the attribute does not match the current row's stored CertID, those reads by
		// serial number and CertID find nothing, even though the serial number exists.
		String lCertID = escapeSql(DataConvert.toString((String)this.getAttribute("CertID")));//借款人证件号码
		// The authorization reason is only compared with fixed codes and never placed into SQL, so
		// it does not go through escapeSql.
		String lAuthorReason = DataConvert.toString((String)this.getAttribute("AuthorReason"));//授权原因
		
		//拼接相关的SQL语句并执行
		String sSql = "";
		// Cursor variable opened only by the relatives copy further down. The image copy and the
		// child-table copies use their own cursors, rs3 and rs2.
		ASResultSet rs = null;
		//查询之前最近的一笔业务流水号//排除当前流水号
		sSql = " select max(serialno)  as  serialno from aheadwill_info where CertID = '"+ lCertID +"' and  serialno <> '"+lSerialNo+"' ";
		// The source is the highest SerialNo among this CertID's rows, excluding the current one,
		// in the database's ordering of that column. Because of the exclusion, the source can sort
		// after the current record: with rows A100 and A105 and current A103, the source is A105,
		// not A100. The value is escaped because it is spliced into nearly every later statement.
		String sSerialNo = escapeSql(DataConvert.toString(sqlca.getString(sSql)));
		// Filtered by both CertID and SerialNo, so it finds only the current row's own sales
		// manager. It is escaped here because it goes straight into the SALESMANAGER updates of
		// the 020/050 block.
		sSql = " select salesmanager from aheadwill_info where CertID = '"+ lCertID +"' and  serialno = '"+lSerialNo+"' " ;
		// The current record's sales manager is read before the bulk copy because that copy
		// overwrites SALESMANAGER with the earlier record's value. The 020/050 block further down
		// writes this saved value back.
		String salesmanager = escapeSql(DataConvert.toString(sqlca.getString(sSql)));
		// true selects the wide bulk copy, which also carries the two credit report source
		// columns. Only reasons 020 and 050 can turn it off, so 030 and every other reason take
		// the wide copy.
		boolean flag = true;
		//拷贝时判断授权原因
		if("020".equals(lAuthorReason)){		
			// Reason 020 takes the narrow copy whatever the LineIDs are, unlike 050, which depends
			// on the comparison below.
			flag = false;
		}
		
		// For 050 the narrower copy is used only when the two records have different LineIDs.
		if("050".equals(lAuthorReason)){			
			// The source record's LineID, read by serial number alone before the bulk copy runs.
			String sLineId   = DataConvert.toString(sqlca.getString("select LINEID from aheadwill_info where SerialNo='"+ sSerialNo +"'"));
			// The current record's LineID. LINEID is not among the copied columns, so the same
			// value comes back when it is read again after the copy.
			String sLineId2   = DataConvert.toString(sqlca.getString("select LineID  from aheadwill_info where serialno = '"+ lSerialNo +"' "));
			// A plain String.equals comparison. Values that differ only in case or surrounding
			// spaces count as different lines and switch 050 to the narrow copy.
			if(!sLineId.equals(sLineId2)){
				// With matching lines, 050 keeps flag true, so the current record's credit report
				// source columns are overwritten with the source's values.
				flag = false;
			}
		}
		
		// The two statements differ only in that this one also copies CREDITREPORTSOURCE and
		// CREDITREPORTSOURCEPARTNER. When flag is false (reason 020, or 050 with a different
		// LineID), the current record keeps its own values for those two columns.
		if(flag){
		// The SET list and the SELECT list are matched by position, so a column added to one must
		// go at the same place in the other, in both statements. Some values are fixed rather than
		// copied: SERIALNO is rewritten to the current serial number, TEMPSAVEFLAG becomes 2, and
		// ISDSPC and ISSCORE become 0. RELATIVELOANSERIALNO is set to the source serial number,
		// and the 050 image check reads it back later.
		sSql = " update aheadwill_info set (FamilyMonthIncome,CustomerCertStartingdate,AccountRepayBankCall,AccountInsubBankCall,industrylongth,sharesratio,annualsales,FAMILYSIZE,POSITION,POLITICALFACE,COUNTRY,reportcreatetime,DETAILEDHOUSEADD,HOUSEFLAG,HOUSEPROVINCES,"+
				"SERIALNO, CUSTOMERNAME, CERTTYPE, CERTID, MOBILETELEPHONE,  REMARK, NEWCUSTOMERTYPE,  QUERYFLAG,  QUERYUSERID, QUERYORGID, QUERYDATE,  EMAILFLAG, EMAILDATE, SALESMANAGER, SEX, NATIVEADD, CUSTOMERLOCATION, "+ 
				"EDUEXPERIENCE, MARRIAGE, CERTIFICATEDUEDATE, CHILDFLAG, LOCALHOUSEFLAG, FAMILYSTATUS, FAMILYZIP, QQACCOUNTNO, WECHATACCOUNTNO, ISCERTTELEPHONE, EMPLOYEETYPE, PERSONALTYPE, WORKCORP, WORKNATURE, "+ 
				"WORKBEGINDATE, INDUSTRYAGE, HEADSHIP, POSIONLEVEL,  HRCONTACTS, HRZONE, WORKZIP, OWNINGCAR, MONTHINCOME, EMAILADD, FIRSTTEL, FIRSTEMAIL, TEMPSAVEFLAG, DEPARTMENT, OCCUPATION, UNITKIND, REGISTERFINANCING, "+ 
				"WORKADD, CORPAREA, WORKTEL, CORPEXTENSION, MONTHCASHOUT, LOCALYEAR, SOCIALINSURANCEFLAG, FAMILYADD, HOUSEZONE, "+ 
				"HOUSEAREA, FAMILYTEL, UPDATEDATE, FAMILYNAME, FAMILYRELATIONSHIP, FAMILYRELATIONPHONE, FAMILYTELEPHONE, "+ 
				"NOFAMILYNAME, NOFAMILYRELATIONSHIP, NOFAMILYMOBILETELEPHONE, NOFAMILYTELEPHONE, BUSINESSSUM, OCCURTYPE, "+ 
				"MAINRETURNTYPE, RETURNPERIOD, CURRENCY, PURPOSE, OTHERPURPOSE, PAYMENTMODE, PAYMENTCARDID, ACCOUNTREPAYBANK, ACCOUNTREPAYBANKID, GATHERINGNAME, GATHERINGCARDID, ACCOUNTINBANK, "+ 
				"ACCOUNTINSUBBANK, ACCOUNTINSUBBANKID, CITY, BANKCODE, TELEPHONE, ADJUSTRATETYPE, LOANTERM, ACOUNTREPAYNAME, BUSINESSTYPE, PURPOSETYPE, ACCESSORYMATERIAL, "+ 
				"OTHERACCESSORYMATERIAL, SCHOOLNO, EDUDEGREE, GRADUATETIME, SPOUSENAME, SPOUSEID, BARCODENO, CANCELRESON, "+ 
				"PHASEOPINION, KINSFOLK_CORP_AREA, TELAREA, UNITKINDCODE, OCCUPATIONCODE,"+ 
				"CREDITAUTHFINISHTIME, RETURNTOIMAGETIME, CHANGEPARTNERTIME, INTRODUFACETIME, PERFECTFACETIME, TOTALWORKDATE, "+
				"UNITFAXAREACODE, UNITFAXZONE, MONTHLYINCOMEPAYMENTS, SPOUSEPHONE, ISSPOUSEAWARE, ISFAMILYAWARE, ISNOFAMILYAWARE, "+
				"WORKMATENAME, WORKMATEPHONE, ISWORKMATEAWARE, HRCORP_AREA, NATIVEPLACE, ENTERPCUSTOMERNAME, ENTERPCERTTYPE, "+
				"ENTERPCERTID, BUSINESSLICENSE, EXPIRYDATE, STAFFNUMBER, REGISTERCAPITAL, OPERATINGSITEOWNERSHIP, "+
				"INDUSTRYSTARTDATE, PROJECTNO, DOWNTIME, LOANSCHEMECODE, ACTIVECREDITSERIALNO, "+
				"IMPORTREPORTTIME, BACKSIGNUSER, BACKSIGNDATE, BACKSIGNORG, ORIGINALLOANAMOUNT, SAVEDATE, "+
				"READCARDDATE, IMPORTERUSERID, HOUSECERTIFICATE, HOUSEADDRESS, HOUSEPROPERTY, GUARANTY, OWNEDAMOUNT, OWNEDPROPORTION, "+
				"HOUSEACREAGE, AVERAGEPRICE, HOUSECERTIFICATE2, HOUSEADDRESS2, HOUSEPROPERTY2, GUARANTY2, OWNEDAMOUNT2, OWNEDPROPORTION2, "+
				"HOUSEACREAGE2, AVERAGEPRICE2, HOUSEADDRESSDETAIL, HOUSEADDRESSDETAIL2, RECKONMONTHLYINCOME,  REGISTADDRESS, "+
				"RETURNCOMPANYID, RETURNFLAG, ELECTRONICCREDITBANKID, ELECTRONICCREDITBANKCARDNO, ELECTRONICCREDITBANK, ELECTRONICCREDITBANKACCOUNT, "+
				"ELECTRONICCREDITMOBILEPHONE, ELECTRONICCREDITSMSCODE, ELECTRONICCREDITPOSCODE, ELECTRONICCREDITCARDAMOUNT, SPOUSE_ID_TYPE, "+
				"EXCLUSIVETYPENO, BUSINESSCHANNEL, HRAREA, REASONCODE, REASONCODEREMARK,  REPORTSTATUS, REPORTMSG, REPORTNO, ADDRESSID, ADDRESSNAME, NATION, BORN, "+
				"ADDRESS, ISSUEDAT, EFFECTEDDATE, EXPIREDDATE,  PICKNUMBERDATE,  ISDSPC, NATIONALITY, EFFECTIVEDATE, AUTHORIZEDDEBITCHANNELS, PARTNERMANAGERID, "+
				"REMARK1, REMARK2, ISSCORE, NAMEUSEDBEFORE, EDUCATIONEX, CREDITINSTALLMENTFLAG,   RELATIVELOANSERIALNO, LOSETYPE, PROVIDENTFUND, ENROLL, "+
				"TAKENCASE, ENGINENODE, RETRYCOUNT, ISFAIL, CHANNEL_REMARK, CREDITFARMER, YEARINCOME, CHILDRENWHETHERLOCALSCHOOL,"+
				"HouseholdFrom,IntentionBusinesssum, CREDITREPORTSOURCE, CREDITREPORTSOURCEPARTNER,ISCOMMONBORROWER )   = ( select  "+ 
				"FamilyMonthIncome,CustomerCertStartingdate,AccountRepayBankCall,AccountInsubBankCall, industrylongth,sharesratio,annualsales,FAMILYSIZE,POSITION,POLITICALFACE,COUNTRY,reportcreatetime,DETAILEDHOUSEADD,HOUSEFLAG,HOUSEPROVINCES,'"+lSerialNo+"', CUSTOMERNAME, CERTTYPE, "+
				"CERTID, MOBILETELEPHONE,  REMARK, NEWCUSTOMERTYPE,  QUERYFLAG,  QUERYUSERID, QUERYORGID, QUERYDATE,  EMAILFLAG, EMAILDATE, SALESMANAGER, SEX, NATIVEADD, "+ 
				"CUSTOMERLOCATION, EDUEXPERIENCE, MARRIAGE, CERTIFICATEDUEDATE,CHILDFLAG,  LOCALHOUSEFLAG, FAMILYSTATUS, FAMILYZIP, QQACCOUNTNO, "+
				"WECHATACCOUNTNO, ISCERTTELEPHONE, EMPLOYEETYPE, PERSONALTYPE, WORKCORP, WORKNATURE, WORKBEGINDATE, INDUSTRYAGE, HEADSHIP, POSIONLEVEL, "+
				"HRCONTACTS, HRZONE, WORKZIP, OWNINGCAR, MONTHINCOME, EMAILADD, FIRSTTEL, FIRSTEMAIL, '2', DEPARTMENT, OCCUPATION, UNITKIND, REGISTERFINANCING, "+
				"WORKADD, CORPAREA, WORKTEL, CORPEXTENSION, MONTHCASHOUT, LOCALYEAR, SOCIALINSURANCEFLAG, FAMILYADD, HOUSEZONE, HOUSEAREA, FAMILYTEL, "+
				"UPDATEDATE, FAMILYNAME, FAMILYRELATIONSHIP, FAMILYRELATIONPHONE, FAMILYTELEPHONE, NOFAMILYNAME, NOFAMILYRELATIONSHIP, "+
				"NOFAMILYMOBILETELEPHONE, NOFAMILYTELEPHONE, BUSINESSSUM, OCCURTYPE, MAINRETURNTYPE, RETURNPERIOD, CURRENCY, PURPOSE, "+
				"OTHERPURPOSE, PAYMENTMODE, PAYMENTCARDID, ACCOUNTREPAYBANK, ACCOUNTREPAYBANKID, GATHERINGNAME, GATHERINGCARDID, "+
				"ACCOUNTINBANK, ACCOUNTINSUBBANK, ACCOUNTINSUBBANKID, CITY, BANKCODE, TELEPHONE, ADJUSTRATETYPE, LOANTERM, ACOUNTREPAYNAME, "+
				"BUSINESSTYPE, PURPOSETYPE, ACCESSORYMATERIAL, OTHERACCESSORYMATERIAL, SCHOOLNO, EDUDEGREE, GRADUATETIME, SPOUSENAME, SPOUSEID, "+
				"BARCODENO, CANCELRESON, PHASEOPINION, KINSFOLK_CORP_AREA, TELAREA, UNITKINDCODE, OCCUPATIONCODE,"+ 
				"CREDITAUTHFINISHTIME, RETURNTOIMAGETIME, CHANGEPARTNERTIME, INTRODUFACETIME, PERFECTFACETIME, TOTALWORKDATE, "+
				"UNITFAXAREACODE, UNITFAXZONE, MONTHLYINCOMEPAYMENTS, SPOUSEPHONE, ISSPOUSEAWARE, ISFAMILYAWARE, ISNOFAMILYAWARE, "+
				"WORKMATENAME, WORKMATEPHONE, ISWORKMATEAWARE, HRCORP_AREA, NATIVEPLACE, ENTERPCUSTOMERNAME, ENTERPCERTTYPE, "+
				"ENTERPCERTID, BUSINESSLICENSE, EXPIRYDATE, STAFFNUMBER, REGISTERCAPITAL, OPERATINGSITEOWNERSHIP, "+
				"INDUSTRYSTARTDATE, PROJECTNO, DOWNTIME, LOANSCHEMECODE, ACTIVECREDITSERIALNO, "+
				"IMPORTREPORTTIME, BACKSIGNUSER, BACKSIGNDATE, BACKSIGNORG, ORIGINALLOANAMOUNT, SAVEDATE, "+
				"READCARDDATE, IMPORTERUSERID, HOUSECERTIFICATE, HOUSEADDRESS, HOUSEPROPERTY, GUARANTY, OWNEDAMOUNT, OWNEDPROPORTION, "+
				"HOUSEACREAGE, AVERAGEPRICE, HOUSECERTIFICATE2, HOUSEADDRESS2, HOUSEPROPERTY2, GUARANTY2, OWNEDAMOUNT2, OWNEDPROPORTION2, "+
				"HOUSEACREAGE2, AVERAGEPRICE2, HOUSEADDRESSDETAIL, HOUSEADDRESSDETAIL2, RECKONMONTHLYINCOME, REGISTADDRESS, "+
				"RETURNCOMPANYID, RETURNFLAG, ELECTRONICCREDITBANKID, ELECTRONICCREDITBANKCARDNO, ELECTRONICCREDITBANK, ELECTRONICCREDITBANKACCOUNT, "+
				"ELECTRONICCREDITMOBILEPHONE, ELECTRONICCREDITSMSCODE, ELECTRONICCREDITPOSCODE, ELECTRONICCREDITCARDAMOUNT, SPOUSE_ID_TYPE, "+
				"EXCLUSIVETYPENO, BUSINESSCHANNEL, HRAREA, REASONCODE, REASONCODEREMARK,  REPORTSTATUS, REPORTMSG, REPORTNO, ADDRESSID, ADDRESSNAME, NATION, BORN, "+
				"ADDRESS, ISSUEDAT, EFFECTEDDATE, EXPIREDDATE,  PICKNUMBERDATE,  '0', NATIONALITY, EFFECTIVEDATE, AUTHORIZEDDEBITCHANNELS, PARTNERMANAGERID, "+
				"REMARK1,  REMARK2, '0',     NAMEUSEDBEFORE, EDUCATIONEX, CREDITINSTALLMENTFLAG,   '"+sSerialNo+"', LOSETYPE, PROVIDENTFUND, ENROLL, "+
				"TAKENCASE, ENGINENODE, RETRYCOUNT, ISFAIL, CHANNEL_REMARK, CREDITFARMER, YEARINCOME, CHILDRENWHETHERLOCALSCHOOL,HouseholdFrom, IntentionBusinesssum, CREDITREPORTSOURCE, CREDITREPORTSOURCEPARTNER,ISCOMMONBORROWER from  aheadWill_info where   serialno='"+sSerialNo+"')  "+
				"where serialno='"+lSerialNo+"' ";
		}else{
			// The narrow variant has the same column pairs, except that CREDITREPORTSOURCE and
			// CREDITREPORTSOURCEPARTNER are left out of both lists. Any column change made to the
			// wide statement has to be repeated here at the matching position in both lists, or
			// the two modes copy different data.
			sSql = " update aheadwill_info set (FamilyMonthIncome,CustomerCertStartingdate,AccountRepayBankCall,AccountInsubBankCall,industrylongth,sharesratio,annualsales,FAMILYSIZE,POSITION,POLITICALFACE,COUNTRY,reportcreatetime,DETAILEDHOUSEADD,HOUSEFLAG,HOUSEPROVINCES,"+
						"SERIALNO, CUSTOMERNAME, CERTTYPE, CERTID, MOBILETELEPHONE,  REMARK, NEWCUSTOMERTYPE,  QUERYFLAG,  QUERYUSERID, QUERYORGID, QUERYDATE,  EMAILFLAG, EMAILDATE, SALESMANAGER, SEX, NATIVEADD, CUSTOMERLOCATION, "+ 
						"EDUEXPERIENCE, MARRIAGE, CERTIFICATEDUEDATE, CHILDFLAG, LOCALHOUSEFLAG, FAMILYSTATUS, FAMILYZIP, QQACCOUNTNO, WECHATACCOUNTNO, ISCERTTELEPHONE, EMPLOYEETYPE, PERSONALTYPE, WORKCORP, WORKNATURE, "+ 
						"WORKBEGINDATE, INDUSTRYAGE, HEADSHIP, POSIONLEVEL,  HRCONTACTS, HRZONE, WORKZIP, OWNINGCAR, MONTHINCOME, EMAILADD, FIRSTTEL, FIRSTEMAIL, TEMPSAVEFLAG, DEPARTMENT, OCCUPATION, UNITKIND, REGISTERFINANCING, "+ 
						"WORKADD, CORPAREA, WORKTEL, CORPEXTENSION, MONTHCASHOUT, LOCALYEAR, SOCIALINSURANCEFLAG, FAMILYADD, HOUSEZONE, "+ 
						"HOUSEAREA, FAMILYTEL, UPDATEDATE, FAMILYNAME, FAMILYRELATIONSHIP, FAMILYRELATIONPHONE, FAMILYTELEPHONE, "+ 
						"NOFAMILYNAME, NOFAMILYRELATIONSHIP, NOFAMILYMOBILETELEPHONE, NOFAMILYTELEPHONE, BUSINESSSUM, OCCURTYPE, "+ 
						"MAINRETURNTYPE, RETURNPERIOD, CURRENCY, PURPOSE, OTHERPURPOSE, PAYMENTMODE, PAYMENTCARDID, ACCOUNTREPAYBANK, ACCOUNTREPAYBANKID, GATHERINGNAME, GATHERINGCARDID, ACCOUNTINBANK, "+ 
						"ACCOUNTINSUBBANK, ACCOUNTINSUBBANKID, CITY, BANKCODE, TELEPHONE, ADJUSTRATETYPE, LOANTERM, ACOUNTREPAYNAME, BUSINESSTYPE, PURPOSETYPE, ACCESSORYMATERIAL, "+ 
						"OTHERACCESSORYMATERIAL, SCHOOLNO, EDUDEGREE, GRADUATETIME, SPOUSENAME, SPOUSEID, BARCODENO, CANCELRESON, "+ 
						"PHASEOPINION, KINSFOLK_CORP_AREA, TELAREA, UNITKINDCODE, OCCUPATIONCODE,"+ 
						"CREDITAUTHFINISHTIME, RETURNTOIMAGETIME, CHANGEPARTNERTIME, INTRODUFACETIME, PERFECTFACETIME, TOTALWORKDATE, "+
						"UNITFAXAREACODE, UNITFAXZONE, MONTHLYINCOMEPAYMENTS, SPOUSEPHONE, ISSPOUSEAWARE, ISFAMILYAWARE, ISNOFAMILYAWARE, "+
						"WORKMATENAME, WORKMATEPHONE, ISWORKMATEAWARE, HRCORP_AREA, NATIVEPLACE, ENTERPCUSTOMERNAME, ENTERPCERTTYPE, "+
						"ENTERPCERTID, BUSINESSLICENSE, EXPIRYDATE, STAFFNUMBER, REGISTERCAPITAL, OPERATINGSITEOWNERSHIP, "+
						"INDUSTRYSTARTDATE, PROJECTNO, DOWNTIME, LOANSCHEMECODE, ACTIVECREDITSERIALNO, "+
						"IMPORTREPORTTIME, BACKSIGNUSER, BACKSIGNDATE, BACKSIGNORG, ORIGINALLOANAMOUNT, SAVEDATE, "+
						"READCARDDATE, IMPORTERUSERID, HOUSECERTIFICATE, HOUSEADDRESS, HOUSEPROPERTY, GUARANTY, OWNEDAMOUNT, OWNEDPROPORTION, "+
						"HOUSEACREAGE, AVERAGEPRICE, HOUSECERTIFICATE2, HOUSEADDRESS2, HOUSEPROPERTY2, GUARANTY2, OWNEDAMOUNT2, OWNEDPROPORTION2, "+
						"HOUSEACREAGE2, AVERAGEPRICE2, HOUSEADDRESSDETAIL, HOUSEADDRESSDETAIL2, RECKONMONTHLYINCOME,  REGISTADDRESS, "+
						"RETURNCOMPANYID, RETURNFLAG, ELECTRONICCREDITBANKID, ELECTRONICCREDITBANKCARDNO, ELECTRONICCREDITBANK, ELECTRONICCREDITBANKACCOUNT, "+
						"ELECTRONICCREDITMOBILEPHONE, ELECTRONICCREDITSMSCODE, ELECTRONICCREDITPOSCODE, ELECTRONICCREDITCARDAMOUNT, SPOUSE_ID_TYPE, "+
						"EXCLUSIVETYPENO, BUSINESSCHANNEL, HRAREA, REASONCODE, REASONCODEREMARK,  REPORTSTATUS, REPORTMSG, REPORTNO, ADDRESSID, ADDRESSNAME, NATION, BORN, "+
						"ADDRESS, ISSUEDAT, EFFECTEDDATE, EXPIREDDATE,  PICKNUMBERDATE,  ISDSPC, NATIONALITY, EFFECTIVEDATE, AUTHORIZEDDEBITCHANNELS, PARTNERMANAGERID, "+
						"REMARK1, REMARK2, ISSCORE, NAMEUSEDBEFORE, EDUCATIONEX, CREDITINSTALLMENTFLAG,   RELATIVELOANSERIALNO, LOSETYPE, PROVIDENTFUND, ENROLL, "+
						"TAKENCASE, ENGINENODE, RETRYCOUNT, ISFAIL, CHANNEL_REMARK, CREDITFARMER, YEARINCOME, CHILDRENWHETHERLOCALSCHOOL,"+
						"HouseholdFrom,IntentionBusinesssum,ISCOMMONBORROWER )   = ( select "+ 
						"FamilyMonthIncome,CustomerCertStartingdate,AccountRepayBankCall,AccountInsubBankCall, industrylongth,sharesratio,annualsales,FAMILYSIZE,POSITION,POLITICALFACE,COUNTRY,reportcreatetime,DETAILEDHOUSEADD,HOUSEFLAG,HOUSEPROVINCES,'"+lSerialNo+"', CUSTOMERNAME, CERTTYPE, "+
						"CERTID, MOBILETELEPHONE,  REMARK, NEWCUSTOMERTYPE,  QUERYFLAG,  QUERYUSERID, QUERYORGID, QUERYDATE,  EMAILFLAG, EMAILDATE, SALESMANAGER, SEX, NATIVEADD, "+ 
						"CUSTOMERLOCATION, EDUEXPERIENCE, MARRIAGE, CERTIFICATEDUEDATE,CHILDFLAG,  LOCALHOUSEFLAG, FAMILYSTATUS, FAMILYZIP, QQACCOUNTNO, "+
						"WECHATACCOUNTNO, ISCERTTELEPHONE, EMPLOYEETYPE, PERSONALTYPE, WORKCORP, WORKNATURE, WORKBEGINDATE, INDUSTRYAGE, HEADSHIP, POSIONLEVEL, "+
						"HRCONTACTS, HRZONE, WORKZIP, OWNINGCAR, MONTHINCOME, EMAILADD, FIRSTTEL, FIRSTEMAIL, '2', DEPARTMENT, OCCUPATION, UNITKIND, REGISTERFINANCING, "+
						"WORKADD, CORPAREA, WORKTEL, CORPEXTENSION, MONTHCASHOUT, LOCALYEAR, SOCIALINSURANCEFLAG, FAMILYADD, HOUSEZONE, HOUSEAREA, FAMILYTEL, "+
						"UPDATEDATE, FAMILYNAME, FAMILYRELATIONSHIP, FAMILYRELATIONPHONE, FAMILYTELEPHONE, NOFAMILYNAME, NOFAMILYRELATIONSHIP, "+
						"NOFAMILYMOBILETELEPHONE, NOFAMILYTELEPHONE, BUSINESSSUM, OCCURTYPE, MAINRETURNTYPE, RETURNPERIOD, CURRENCY, PURPOSE, "+
						"OTHERPURPOSE, PAYMENTMODE, PAYMENTCARDID, ACCOUNTREPAYBANK, ACCOUNTREPAYBANKID, GATHERINGNAME, GATHERINGCARDID, "+
						"ACCOUNTINBANK, ACCOUNTINSUBBANK, ACCOUNTINSUBBANKID, CITY, BANKCODE, TELEPHONE, ADJUSTRATETYPE, LOANTERM, ACOUNTREPAYNAME, "+
						"BUSINESSTYPE, PURPOSETYPE, ACCESSORYMATERIAL, OTHERACCESSORYMATERIAL, SCHOOLNO, EDUDEGREE, GRADUATETIME, SPOUSENAME, SPOUSEID, "+
						"BARCODENO, CANCELRESON, PHASEOPINION, KINSFOLK_CORP_AREA, TELAREA, UNITKINDCODE, OCCUPATIONCODE,"+ 
						"CREDITAUTHFINISHTIME, RETURNTOIMAGETIME, CHANGEPARTNERTIME, INTRODUFACETIME, PERFECTFACETIME, TOTALWORKDATE, "+
						"UNITFAXAREACODE, UNITFAXZONE, MONTHLYINCOMEPAYMENTS, SPOUSEPHONE, ISSPOUSEAWARE, ISFAMILYAWARE, ISNOFAMILYAWARE, "+
						"WORKMATENAME, WORKMATEPHONE, ISWORKMATEAWARE, HRCORP_AREA, NATIVEPLACE, ENTERPCUSTOMERNAME, ENTERPCERTTYPE, "+
						"ENTERPCERTID, BUSINESSLICENSE, EXPIRYDATE, STAFFNUMBER, REGISTERCAPITAL, OPERATINGSITEOWNERSHIP, "+
						"INDUSTRYSTARTDATE, PROJECTNO, DOWNTIME, LOANSCHEMECODE, ACTIVECREDITSERIALNO, "+
						"IMPORTREPORTTIME, BACKSIGNUSER, BACKSIGNDATE, BACKSIGNORG, ORIGINALLOANAMOUNT, SAVEDATE, "+
						"READCARDDATE, IMPORTERUSERID, HOUSECERTIFICATE, HOUSEADDRESS, HOUSEPROPERTY, GUARANTY, OWNEDAMOUNT, OWNEDPROPORTION, "+
						"HOUSEACREAGE, AVERAGEPRICE, HOUSECERTIFICATE2, HOUSEADDRESS2, HOUSEPROPERTY2, GUARANTY2, OWNEDAMOUNT2, OWNEDPROPORTION2, "+
						"HOUSEACREAGE2, AVERAGEPRICE2, HOUSEADDRESSDETAIL, HOUSEADDRESSDETAIL2, RECKONMONTHLYINCOME, REGISTADDRESS, "+
						"RETURNCOMPANYID, RETURNFLAG, ELECTRONICCREDITBANKID, ELECTRONICCREDITBANKCARDNO, ELECTRONICCREDITBANK, ELECTRONICCREDITBANKACCOUNT, "+
						"ELECTRONICCREDITMOBILEPHONE, ELECTRONICCREDITSMSCODE, ELECTRONICCREDITPOSCODE, ELECTRONICCREDITCARDAMOUNT, SPOUSE_ID_TYPE, "+
						"EXCLUSIVETYPENO, BUSINESSCHANNEL, HRAREA, REASONCODE, REASONCODEREMARK,  REPORTSTATUS, REPORTMSG, REPORTNO, ADDRESSID, ADDRESSNAME, NATION, BORN, "+
						"ADDRESS, ISSUEDAT, EFFECTEDDATE, EXPIREDDATE,  PICKNUMBERDATE,  '0', NATIONALITY, EFFECTIVEDATE, AUTHORIZEDDEBITCHANNELS, PARTNERMANAGERID, "+
						"REMARK1,  REMARK2, '0',     NAMEUSEDBEFORE, EDUCATIONEX, CREDITINSTALLMENTFLAG,   '"+sSerialNo+"', LOSETYPE, PROVIDENTFUND, ENROLL, "+
						"TAKENCASE, ENGINENODE, RETRYCOUNT, ISFAIL, CHANNEL_REMARK, CREDITFARMER, YEARINCOME, CHILDRENWHETHERLOCALSCHOOL, HouseholdFrom, IntentionBusinesssum,ISCOMMONBORROWER from  aheadWill_info where   serialno='"+sSerialNo+"')  "+
						"where serialno='"+lSerialNo+"' ";
		}
		// This single UPDATE overwrites the current row with the source row's values. LINEID,
		// CHANNEL, AUTHORREASON, SIGNFLAG, INPUTORGID, BACKCARDFLAG and INSCARDFLAG are not in the
		// lists, so they keep the current record's values. The LineID checks, the channel lookup,
		// the deduction lookup and the image step all read them afterwards and rely on that. The
		// steps that reset flags, LOANTERM and SALESMANAGER overwrite what this statement wrote,
		// so they must stay after it.
		sqlca.executeSQL(sSql);
		
		//第三方渠道 补齐渠道代表信息
		sSql = " select GETCHANNELNAME(Channel) as ChannelName from aheadwill_info where CertID = '"+ lCertID+"' and  serialno = '"+lSerialNo+"' ";
		// GETCHANNELNAME is a database function applied to the current row's Channel column, which
		// the bulk copy leaves untouched. The name therefore reflects the current record's own
		// channel, not the source's.
		String channelName = DataConvert.toString(sqlca.getString(sSql));//渠道名
		// Any channel name containing 其他 or 其它 triggers copying of the channel representative
		// fields, which the bulk copy does not include.
		if((channelName.indexOf("其他") >= 0) || "其他".equals(channelName) || ("其它".equals(channelName)) || (channelName.indexOf("其它") >= 0)){//渠道为其他时补齐信息
			// Copies the four channel representative columns from the source row. For a channel
			// name without either phrase, these columns keep the current record's values.
			sSql = " update aheadwill_info set (ChannelDeputy_Telephone,ChannelDeputy_Certid,ChannelDeputy_Name,Channel_Company)   = ( select  "+
					"ChannelDeputy_Telephone,ChannelDeputy_Certid,ChannelDeputy_Name,Channel_Company  from  aheadWill_info where   serialno='"+sSerialNo+"')  "+
					"where serialno='"+lSerialNo+"' ";	
			sqlca.executeSQL(sSql);
		}
		
		//授权原因为020、030时，重置邮件标志、查询标志和邮件日期
		if("020".equals(lAuthorReason) || "030".equals(lAuthorReason)){
			// Runs after the bulk copy so that these flags, just copied from the source, are
			// cleared again for reasons 020 and 030.
			sSql = "update aheadwill_info set EmailFlag='0',QueryFlag='',emailDate='' where serialno='"+lSerialNo+"' ";
			// The reason here comes from the AuthorReason attribute, not from the stored column.
			// EmailFlag becomes 0, and QueryFlag and emailDate become empty strings. A 020 record
			// whose LineID changed gets the same reset again below, together with the report
			// fields.
			sqlca.executeSQL(sSql);
		}
		// The loan term on the source's business application wins. The source pre-credit record's
		// own term is used only when the application gives none. Either way it replaces the
		// LOANTERM the bulk copy just wrote.
		String loanterm = DataConvert.toString(sqlca.getString("select loanterm from business_apply where SerialNo='"+ sSerialNo +"'"));
		// Example: if business_apply holds loanterm 12 for the source serial, 12 is stored. If
		// that lookup yields an empty string and the source pre-credit row holds 24, then 24 is
		// stored. business_apply is looked up by the source record's serial number.
		if("".equals(loanterm)){
			loanterm = DataConvert.toString(sqlca.getString("select loanterm from aheadwill_info where SerialNo='"+ sSerialNo +"'"));
		}
		//把上一笔业务的期限保存到当前申请里
		sSql = "update aheadwill_info ai set ai.loanterm = '"+escapeSql(loanterm)+"' where  ai.serialno='"+ lSerialNo +"'";
		// Runs for every reason code, so LOANTERM is always replaced, even where nothing else is
		// adjusted.
		sqlca.executeSQL(sSql);
		
		
		//授权原因为020、050时，合作机构不同则重置报告状态等信息，并保留原客户经理
		if("020".equals(lAuthorReason) || "050".equals(lAuthorReason)){
			// The source LineID is read again after the bulk copy. That copy writes only the
			// current row, so this value matches the one read before it.
			String sLineId   = DataConvert.toString(sqlca.getString("select LINEID from aheadwill_info where SerialNo='"+ sSerialNo +"'"));
			// The current LineID, still the record's own value. Unlike the earlier read, this one
			// also filters by CertID, so a CertID mismatch gives an empty value here.
			String sLineId2   = DataConvert.toString(sqlca.getString("select LineID  from aheadwill_info where CertID = '"+ lCertID +"' and  serialno = '"+lSerialNo+"' "));
			
			// A different LineID resets report status, report message, query flag and the email
			// fields on the current record. In both branches the sales manager saved before the
			// bulk copy is restored.
			if(!sLineId.equals(sLineId2)){
				// Example: 050 with source line L1 and current line L2 clears the report fields
				// and email flags. For 020 this is the only place the LineIDs matter: 020 took the
				// narrow copy in any case, but this reset runs only when the line changed.
				sqlca.executeSQL("update aheadwill_info set reportStatus='',reportMsg='',queryflag='',emailflag='0',emailDate='',SALESMANAGER='"+salesmanager+"' where serialno='"+ lSerialNo +"' ");
			}else{
				// Same LineID: everything the bulk copy wrote stays, except SALESMANAGER, which
				// goes back to the current record's value.
				sqlca.executeSQL("update aheadwill_info set SALESMANAGER='"+salesmanager+"' where serialno='"+ lSerialNo +"' ");
			}
		}
		
		//当值为050（分笔放贷）和030（合作机构授权放款）和020合作机构再次授权时，在两笔新增预授信业务中有关联基础信息
		if("050".equals(lAuthorReason) || "030".equals(lAuthorReason) || "020".equals(lAuthorReason)){
			// Relatives are copied only for 050, 030 and 020. The approval reasons and the other
			// child tables further down are copied whatever the reason code.
			String sLineId = sqlca.getString("select LINEID from aheadwill_info where SerialNo='"+ sSerialNo +"'");
			String sLineId2   = DataConvert.toString(sqlca.getString("select LineID  from aheadwill_info where CertID = '"+ lCertID +"' and  serialno = '"+lSerialNo+"' "));
			
			/* 更新紧急联系人基础信息 */
			
			//将老流水号匹配到的家庭联系人信息赋值给新生成预授信
			rs = sqlca.getASResultSet("select SerialNo,ObjectNo,Name_Relative,RelationShip,MobileTelephone,Telephone,TYPE_RELATIVE,TelArea,TelZone,REMARK,ISAWARE,RULEFLAG from ind_relative where ObjectNo='"+sSerialNo+"'  order by SerialNo");
			// Rows arrive in SerialNo order, so new keys are drawn in the same order as the source
			// relatives. Each source row gives one insert; with no relatives the loop body never
			// runs and nothing is added.
			while(rs.next()){
				// A new key is drawn for each row, so the relatives are duplicated rather than
				// shared between the two records.
				String serialno = DBFunction.getSerialNo("ind_relative", "SERIALNO", sqlca);
				String Name_Relative = rs.getString("Name_Relative");
				// Null columns become empty strings before the insert is built. escapeSql returns
				// null unchanged, and concatenation would then store the four-letter text null.
				if(Name_Relative == null){
					Name_Relative = "";
				}
				String RelationShip = rs.getString("RelationShip");
				if(RelationShip == null){
					RelationShip = "";
				}
				String MobileTelephone = rs.getString("MobileTelephone");
				if(MobileTelephone == null){
					MobileTelephone = "";
				}
				String Telephone = rs.getString("Telephone");
				if(Telephone == null){
					Telephone = "";
				}
				String TYPE_RELATIVE = rs.getString("TYPE_RELATIVE");
				if(TYPE_RELATIVE == null){
					TYPE_RELATIVE = "";
				}
				String TelArea = rs.getString("TelArea");
				if(TelArea == null){
					TelArea = "";
				}
				String TelZone = rs.getString("TelZone");
				if(TelZone == null){
					TelZone = "";
				}
				String REMARK = rs.getString("REMARK");
				if(REMARK == null){
					REMARK = "";
				}
				String ISAWARE = rs.getString("ISAWARE");
				if(ISAWARE == null){
					ISAWARE = "";
				}
				String RULEFLAG = rs.getString("RULEFLAG");
				if(RULEFLAG == null){
					RULEFLAG = "";
				}
				// The insert has no column list, so the twelve values must follow the physical
				// column order of ind_relative. ObjectNo is set to the current serial number.
				String sInsertSql="insert into ind_relative values('"+escapeSql(serialno)+"','"+lSerialNo+"','"+escapeSql(Name_Relative)+"','"+escapeSql(RelationShip)+"','"+escapeSql(MobileTelephone)+"','"+escapeSql(Telephone)+"','"+escapeSql(TYPE_RELATIVE)+"','"+escapeSql(TelArea)+"','"+escapeSql(TelZone)+"','"+escapeSql(REMARK)+"','"+escapeSql(ISAWARE)+"','"+escapeSql(RULEFLAG)+"')";
				// Nothing here checks whether the current record already has relatives, so a
				// second run for the same serial number adds a second set. The child-table copies
				// further down behave the same way.
				sqlca.executeSQL(sInsertSql);
			}
			// The cursor's statement is closed once the loop has copied every row.
			rs.getStatement().close();
		}
		
		//授权原因为050、020时，检查新合作机构是否支持第三方代扣
		if("050".equals(lAuthorReason) || "020".equals(lAuthorReason) ){
			
			// Starts non-empty so that a 050 split between records on the same LineID never clears
			// the debit channels. Only a lookup that returns no DEDUCTMODE leads to the clearing
			// below.
			String sDEDUCTMODE="yes";
			
			//录入机构编号
			String Orgid = DataConvert.toString(sqlca.getString("select InputOrgID  from aheadwill_info where CertID = '"+ lCertID +"' and  serialno = '"+lSerialNo+"' "));	
			// The current record's LineID and input org select the deduction mode row.
			String sLineId   = escapeSql(DataConvert.toString(sqlca.getString("select LineID  from aheadwill_info where CertID = '"+ lCertID +"' and  serialno = '"+lSerialNo+"' ")));
			// INPUTORGID is not among the copied columns, so this is the org that entered the
			// current record. The deduction lookup matches against it.
			Orgid = escapeSql(Orgid);
			
			//分笔合作机构判断机构合作模式是否决定放款业务
			if("050".equals(lAuthorReason) ){
				
				// The source LineID for the 050 comparison. Both sides go through the same
				// conversion and escaping before equals is applied.
				String sLineId1   = escapeSql(DataConvert.toString(sqlca.getString("select LINEID from aheadwill_info where SerialNo='"+ sSerialNo +"'")));
                System.out.println("分两笔业务");
               	// For 050 the mode is looked up only when the line changes. On the same line the
               	// default stays and nothing is cleared.
               	if(!sLineId1.equals(sLineId)){//不同合作机构
               		System.out.println("分两笔--不同合作机构");
					// The org match is a substring LIKE, so any orgid value that contains the
					// input org ID anywhere counts as a match.
					sDEDUCTMODE = DataConvert.toString(sqlca.getString("select DEDUCTMODE  from FiancleKFTDec_Info where lineid='"+sLineId+"'  and  orgid  like   '%"+Orgid+"%'"));
					
               	}
			}else{
				// Reason 020 always queries the deduction mode for the current line and org, even
				// when the line did not change.
				System.out.println("合作机构放款否决业务");
				//获取机构合作模式
				sDEDUCTMODE = DataConvert.toString(sqlca.getString("select DEDUCTMODE  from FiancleKFTDec_Info where lineid='"+sLineId+"'  and  orgid  like   '%"+Orgid+"%'"));
			}
			
			// With no deduction mode for the new line and org, AuthorizedDebitChannels on the
			// current record is set to null.
			if(sDEDUCTMODE == null || "".equals(sDEDUCTMODE)){
				//新合作机构没有合作模式时清空授权代扣渠道
				sqlca.executeSQL("update aheadwill_info set AuthorizedDebitChannels=null where serialno='"+ lSerialNo +"' ");
				System.out.println("新的合作机构不支持第三方代扣");
			}
			
		}
	
		//当值为030（合作机构授权放款）时，在两笔新增预授信业务中有关联影像
		//当值为050（分笔放贷）且合作机构相同时，复制4210类影像
		String sSql1 = "";
		// The current row is reloaded after all the updates above. AUTHORREASON and SIGNFLAG are
		// not in the copied column list, so here they are still the current record's own stored
		// values, read from the row and not from the AuthorReason attribute.
		ScriptObject scriptName = InitMemoryUnit.creditASValuePool(sqlca,"select * from aheadwill_info where serialno = '"+lSerialNo+"' ",true);
		// From here on the reason comes from the stored row, while earlier steps used the
		// attribute. If the two disagree, for example attribute 050 and column 030, the relatives
		// and the LineID resets follow 050, but image copying follows 030.
		String sAuthorReason = DataConvert.toString((String)scriptName.getAttribute("AUTHORREASON"));
		String sSignFlag = DataConvert.toString((String)scriptName.getAttribute("SIGNFLAG"));
		// For 030, online signing (SIGNFLAG 1) copies only type 4210 images. Offline signing (0)
		// copies all of the source's images and also the two card flags. Any other SIGNFLAG copies
		// no images and leaves the card flags as they are.
		if("030".equals(sAuthorReason)){
			// Online signing selects only the source's 4210 pages. The card flags keep whatever
			// the current record has.
			if("1".equals(sSignFlag)){//线上
				sSql1 = " select SerialNo from ecm_page "+
				        " where objectNo = '"+sSerialNo+"' " + 
						" and typeNo = '4210' ";
			}else if("0".equals(sSignFlag)){//线下
				// Offline signing selects every page of the source record. Type 1031 pages drop
				// out later through the insert's own filter.
				sSql1 = " select SerialNo from ecm_page "+
				        " where objectNo = '"+sSerialNo+"' " ;
				// The source card flags are read with the source serial number. These two columns
				// are not in the bulk copy, so this offline 030 path is the only way they reach
				// the current row.
				String sBCCardno = DataConvert.toString(sqlca.getString("select  BACKCARDFLAG from  aheadwill_info where serialno = '"+sSerialNo+"'")); 
				// An empty flag on the source record is stored as 01 on the current record.
				if("".equals(sBCCardno)){
					sBCCardno = "01";
				}
				String sICardno = DataConvert.toString(sqlca.getString("select  INSCARDFLAG from  aheadwill_info where serialno = '"+sSerialNo+"'")); 
				if("".equals(sICardno)){
					sICardno = "01";
				}
				sBCCardno = escapeSql(sBCCardno);
				sICardno = escapeSql(sICardno);
				// Both card flags are written in one update, after the empty-to-01 defaulting and
				// escaping above.
				sSql = " update aheadwill_info ai set BACKCARDFLAG ='"+sBCCardno+"',"+
                             " INSCARDFLAG = '"+sICardno+"'"+
					         " where serialno='"+lSerialNo+"' ";
				sqlca.executeSQL(sSql);
			}
		}
		// For 050 the related serial number is the RELATIVELOANSERIALNO written by the bulk copy,
		// i.e. the source record. Type 4210 images are copied only when both records share the
		// same LineID.
		if("050".equals(sAuthorReason)){
			// The bulk copy wrote RELATIVELOANSERIALNO as the source serial, so this value equals
			// sSerialNo whenever the copy found the source row.
			String relativeLoanSerialNo = escapeSql(DataConvert.toString((String)scriptName.getAttribute("RELATIVELOANSERIALNO")));
			// LINEID on the reloaded row is still the current record's own line, because the bulk
			// copy does not touch it.
			String LineId = DataConvert.toString((String)scriptName.getAttribute("LINEID"));
			String sSql2 = "select lineid from aheadwill_info ai where ai.serialno = '"+relativeLoanSerialNo+"' ";
			// If getString returns null here, LineId.equals(null) is false and no images are
			// copied.
			String relativeLineId  = sqlca.getString(sSql2);
			if(LineId.equals(relativeLineId)){
				// Pages are read from sSerialNo, which here is the same record as
				// relativeLoanSerialNo.
				sSql1 = " select SerialNo from ecm_page "+
				        " where objectNo = '"+sSerialNo+"' " + 
						" and typeNo = '4210' ";
			}	
		}

		//复制影像，排除类型1031的资料
				if(!"".equals(sSql1)){
					// While sSql1 is still empty, no cursor is opened and no page is copied. That
					// covers reasons other than 030 and 050, 030 with any other SIGNFLAG, and 050
					// across lines. The selection supplies only page serial numbers; each insert
					// reads the full row again by that serial number.
					ASResultSet rs3 = sqlca.getASResultSet(sSql1);
					while(rs3.next()){
						String sOldSN = escapeSql(DataConvert.toString(rs3.getString("SerialNo")));
						// The key is drawn before the insert applies its type filter, so one is
						// requested even for a 1031 page, whose insert then copies zero rows.
						String sSerialNo2 = DBFunction.getSerialNo("ecm_page", "SerialNo", sqlca);
						// Each copied page gets a fresh serial number and is re-pointed to the
						// current record. Type 1031 pages are skipped here even when the selection
						// above listed them, so offline 030 copies everything except 1031.
						sSql = " insert into ecm_page (OBJECTTYPE, OBJECTNO, TYPENO, SERIALNO, PAGEID, DOCUMENTID, ARCHIVESID, BIZARCHIVESID, PAGETYPE, PAGENAME, PAGECONTENT, MODIFYTIME, REMARK, IMAGEINFO, OPERATEUSER, OPERATETIME, OPERATEORG, PAGENUM, SORTNO, RETURNREASON, STATUS, SUBTYPENO) "+
								" select  OBJECTTYPE, '"+lSerialNo+"', TYPENO, '"+sSerialNo2+"', PAGEID, DOCUMENTID, ARCHIVESID, BIZARCHIVESID, PAGETYPE, PAGENAME, PAGECONTENT, MODIFYTIME, REMARK, IMAGEINFO, OPERATEUSER, OPERATETIME, OPERATEORG, PAGENUM, SORTNO, RETURNREASON, STATUS, SUBTYPENO"+ 
								" from  ecm_page  where serialno='"+sOldSN+"'" +
								" and   objectno='"+ sSerialNo +"' " +
										"and typeno != '1031' ";
						sqlca.executeSQL(sSql);
					}
					// Closed only inside this branch, because the cursor exists only when a
					// selection was built.
					rs3.getStatement().close();
				}
				
				
				//复制自动否决业务原因
			sSql1 = " select OpinionNo from AheadWill_Reason "+
				        " where objectNo = '"+sSerialNo+"' ";
			// Approval reasons are copied for every reason code. Source rows are found by objectNo
			// and then copied one by one by OpinionNo. In each copy, SERIALNO and OBJECTNO both
			// take the current serial number, and OPINIONNO gets the fresh key.
			ASResultSet rs2 = sqlca.getASResultSet(sSql1);
			while(rs2.next()){
				String sOldSN = escapeSql(DataConvert.toString(rs2.getString("OpinionNo")));
				String aheadwill_opinion = DBFunction.getSerialNo("AheadWill_Reason", "opinionno", sqlca);
				sSql = " insert into AheadWill_Reason (SERIALNO, OPINIONNO, PHASEOPINION, INPUTORG, INPUTUSER, INPUTTIME, UPDATEUSER, UPDATETIME, REASONCODE, APPROVEFLAG, APPROVEDATE, APPROVERESULT, APPROVEUSERID, APPROVEPHASENO, OBJECTNO, SAVEFLAG) "+
								" select  '"+lSerialNo+"', '"+aheadwill_opinion+"', PHASEOPINION, INPUTORG, INPUTUSER, INPUTTIME, UPDATEUSER, UPDATETIME, REASONCODE, APPROVEFLAG, APPROVEDATE, APPROVERESULT, APPROVEUSERID, APPROVEPHASENO, '"+lSerialNo+"', SAVEFLAG  "+
								" from  AheadWill_Reason  where opinionno='"+sOldSN+"'";
				sqlca.executeSQL(sSql);
			}
			rs2.getStatement().close();	
			
			//复制基础信息表
			//新增预授信loan_amount_info表信息
			
			rs2 = sqlca.getASResultSet(" select SerialNo from loan_amount_info "+
				        " where applySerialNo = '"+sSerialNo+"' ");
			// loan_amount_info links to its record through applySerialNo, not objectNo, and the
			// insert sets that column to the current serial number. LOANTERM here is copied
			// unchanged, apart from the value written onto aheadwill_info above.
			while(rs2.next()){
				String sOldSN = escapeSql(DataConvert.toString(rs2.getString("SerialNo")));
				String aheadwill_opinion1 = DBFunction.getSerialNo("loan_amount_info", "SerialNo", sqlca);
				sSql = " insert into loan_amount_info (SERIALNO, APPLYSERIALNO, PRIMARYPRODUCT, LOANTERM, INCOMESOURCE, MONTHLYTURNOVER, TOTALINSURANCEFEE, ISSIXMONTHPAYFUND, MONTHLYREPAYAMT, SHIPLEVEL, GRADUATEDATE, EDUCATION, EDUDEGREE, PRELOANAMT, HOUSEHOLDVALUE, HOUSEADDRESS, HOUSEHOLDVALUE2, HOUSEADDRESS2 )"+
						" select  '"+aheadwill_opinion1+"',  '"+lSerialNo+"', PRIMARYPRODUCT, LOANTERM, INCOMESOURCE, MONTHLYTURNOVER, TOTALINSURANCEFEE, ISSIXMONTHPAYFUND, MONTHLYREPAYAMT, SHIPLEVEL, GRADUATEDATE, EDUCATION, EDUDEGREE, PRELOANAMT, HOUSEHOLDVALUE, HOUSEADDRESS, HOUSEHOLDVALUE2, HOUSEADDRESS2  "+
						" from  loan_amount_info  where serialno='"+sOldSN+"'";
				sqlca.executeSQL(sSql);
			}
			rs2.getStatement().close();	
			
			//新增预授信product_income表信息
			
			rs2 = sqlca.getASResultSet(" select SerialNo from product_income "+
				        " where objectNo = '"+sSerialNo+"' and  objecttype='CBCreditApply' ");
			// Only rows with objecttype CBCreditApply are copied. OBJECTTYPE itself is carried
			// over, so the new rows would be found by the same filter on the current serial
			// number.
			while(rs2.next()){
				String sOldSN = escapeSql(DataConvert.toString(rs2.getString("SerialNo")));
				String aheadwill_opinion1 = DBFunction.getSerialNo("product_income", "SerialNo", sqlca);
				sSql = " insert into product_income (SERIALNO, OBJECTNO, OBJECTTYPE, MONTHINCOME, BUSINESSTYPE, SHIPLEVEL, INCOMESOURCE, ORIGINALLOANAMOUNT, INPUTUSER, INPUTDATE) "+
						" select  '"+aheadwill_opinion1+"', '"+lSerialNo+"', OBJECTTYPE, MONTHINCOME, BUSINESSTYPE, SHIPLEVEL, INCOMESOURCE, ORIGINALLOANAMOUNT, INPUTUSER, INPUTDATE  "+
						" from  product_income  where serialno='"+sOldSN+"'";
				sqlca.executeSQL(sSql);
			}
			rs2.getStatement().close();
			
			//新增预授信carloan_info表信息
			rs2 = sqlca.getASResultSet(" select SerialNo from carloan_info "+
				        " where objectNo = '"+sSerialNo+"' and  objecttype='CBCreditApply' ");
			// Same pattern as product_income: the source's CBCreditApply car loan rows are given
			// new keys and pointed at the current serial number.
			while(rs2.next()){
				String sOldSN = escapeSql(DataConvert.toString(rs2.getString("SerialNo")));
				String aheadwill_opinion1 = DBFunction.getSerialNo("carloan_info", "SerialNo", sqlca);
				sSql = " insert into carloan_info (SERIALNO, OBJECTNO, OBJECTTYPE, LOANBANK, LOANAMOUNT, LOANSTARTDATE, LOANENDDATE, FIRSTREPAYMENTDATE, LOANSTSTUS, LOANSETTLEMENTDATE, MONTHREPAYAMOUNT, CARLOANFLAG) "+
						" select  '"+aheadwill_opinion1+"', '"+lSerialNo+"', OBJECTTYPE, LOANBANK, LOANAMOUNT, LOANSTARTDATE, LOANENDDATE, FIRSTREPAYMENTDATE, LOANSTSTUS, LOANSETTLEMENTDATE, MONTHREPAYAMOUNT, CARLOANFLAG from  carloan_info  where serialno='"+sOldSN+"'";
				sqlca.executeSQL(sSql);
			}
			rs2.getStatement().close();
			
			//新增预授信policy_info表信息
			rs2 = sqlca.getASResultSet(" select SerialNo from policy_info "+
				        " where objectNo = '"+sSerialNo+"' and  objecttype='CBCreditApply' ");
			// Policies follow the same CBCreditApply filter. Every other column, including
			// POLICYNO and POLICYSTATUS, is copied as is.
			while(rs2.next()){
				String sOldSN = escapeSql(DataConvert.toString(rs2.getString("SerialNo")));
				String aheadwill_opinion1 = DBFunction.getSerialNo("policy_info", "SerialNo", sqlca);
				sSql = " insert into policy_info (SERIALNO, OBJECTNO, OBJECTTYPE, POLICYNAME, POLICYNO, EFFECTDATE, POLICYSTATUS, GIVEFEEWAY, MONTHAMT, YEARAMT, PAYSTERM, PAYTOLSTERM, CHANGEFLAG, POLICYFLAG, TOLSUM, POLICYTYPE) "+
						" select  '"+aheadwill_opinion1+"', '"+lSerialNo+"', OBJECTTYPE, POLICYNAME, POLICYNO, EFFECTDATE, POLICYSTATUS, GIVEFEEWAY, MONTHAMT, YEARAMT, PAYSTERM, PAYTOLSTERM, CHANGEFLAG, POLICYFLAG, TOLSUM, POLICYTYPE  from  policy_info  where serialno='"+sOldSN+"'";
				sqlca.executeSQL(sSql);
			}
			rs2.getStatement().close();
			
			//新增预授信RelatedPerson_info表信息
			rs2 = sqlca.getASResultSet(" select SerialNo from RelatedPerson_info where  objectno= '"+sSerialNo+"' ");
			
			// No objecttype filter here: every RelatedPerson_info row whose objectno is the source
			// serial is copied. Only SERIALNO and OBJECTNO change; OBJECTNO1 keeps the source's
			// value.
			while(rs2.next()){
				String sOldSN = escapeSql(DataConvert.toString(rs2.getString("SerialNo")));
				String aheadwill_opinion1 = DBFunction.getSerialNo("RelatedPerson_info", "SerialNo", sqlca);
				sSql = " insert into RelatedPerson_info (SERIALNO, CUSTOMERNAME, CERTTYPE, CERTID, MOBILETELEPHONE, RELATEDPERSONTYPE, OBJECTNO, ISCHECKCREDIT, THREECHECKRESULT, CREDITREPORTCHECKRESULT, INPUTUSER, INPUTDATE, ISMAPPING, OBJECTNO1) "+
						" select  '"+aheadwill_opinion1+"', CUSTOMERNAME, CERTTYPE, CERTID, MOBILETELEPHONE, RELATEDPERSONTYPE, '"+lSerialNo+"', ISCHECKCREDIT, THREECHECKRESULT, CREDITREPORTCHECKRESULT, INPUTUSER, INPUTDATE, ISMAPPING, OBJECTNO1 "+
						" from  RelatedPerson_info  where serialno='"+sOldSN+"'";
				sqlca.executeSQL(sSql);
			}
			rs2.getStatement().close();
			
			//新增预授信House_property_info表信息
			rs2 = sqlca.getASResultSet(" select SerialNo  from  House_property_info where objectno= '"+sSerialNo+"' ");
			// Houses are copied one at a time because each copy needs its new key zc before its
			// co-owners can be pointed at it.
			while(rs2.next()){
				String sOldSN = escapeSql(DataConvert.toString(rs2.getString("SerialNo")));
				String zc = DBFunction.getSerialNo("House_property_info", "SerialNo", sqlca);
				//复制房产信息
				sSql = " insert into House_property_info (SERIALNO, OBJECTNO, HOUSECERTIFICATE, HOUSEADDRESS, HOUSEADDRESSDETAIL, HOUSEPROPERTY, HOLDINGDATE, GUARANTY, OWNEDAMOUNT, OWNEDPROPORTION, HOUSEACREAGE, AVERAGEPRICE, HANDAVERAGEPRICE, REMARK,PLANNEDUSES,PLEDGEHOUSETYPE,RENTOUTCONDITION,COVEREDAREA,TOTALFLOORS,PLEDGEDATE,SPEC,EVALUATETOTAL1,EVALUATETOTAL2,COMPLETEDATE,MARKED,LANDSERIALNO,LANDTYPE,USUFRUCTTYPE,USUFRUCTAREA,HOUSESIT,ENDDATE,DROITTYPE,DROITPROPERTY,PURPOSE,ASSOLUTAAREA,SHAREAREA,COOWNERCONDITION,REGISTERTIME) "+
						" select  '"+zc+"', '"+lSerialNo+"', HOUSECERTIFICATE, HOUSEADDRESS, HOUSEADDRESSDETAIL, HOUSEPROPERTY, HOLDINGDATE, GUARANTY, OWNEDAMOUNT, OWNEDPROPORTION, HOUSEACREAGE, AVERAGEPRICE, HANDAVERAGEPRICE, REMARK,PLANNEDUSES,PLEDGEHOUSETYPE,RENTOUTCONDITION,COVEREDAREA,TOTALFLOORS,PLEDGEDATE,SPEC,EVALUATETOTAL1,EVALUATETOTAL2,COMPLETEDATE,MARKED,LANDSERIALNO,LANDTYPE,USUFRUCTTYPE,USUFRUCTAREA,HOUSESIT,ENDDATE,DROITTYPE,DROITPROPERTY,PURPOSE,ASSOLUTAAREA,SHAREAREA,COOWNERCONDITION,REGISTERTIME  from  House_property_info  where serialno='"+sOldSN+"'";
				sqlca.executeSQL(sSql);
				//复制产权共有人信息
				ASResultSet coowner_info = sqlca.getASResultSet(" select SerialNo  from  coowner_info where objectno= '"+sOldSN+"' ");
				// Co-owners hang off a house's serial number, not the record's. They are read with
				// the source house key sOldSN and inserted with OBJECTNO set to the new house key
				// zc. Example: source house H1 with two co-owners gives new house H2 and two new
				// co-owner rows pointing to H2.
				while(coowner_info.next()){
					String cinfo = escapeSql(DataConvert.toString(coowner_info.getString("SerialNo")));
					String zc1 = DBFunction.getSerialNo("coowner_info", "SerialNo", sqlca);
					sSql = " insert into coowner_info (SERIALNO, OBJECTNO, COOWNERNAME, CERTTYPE, CERTID, PHONE, OWNEDPROPORTION, REMARK, COOWNERPOSTALADDRESS) "+
							" select  '"+zc1+"', '"+zc+"', COOWNERNAME, CERTTYPE, CERTID, PHONE, OWNEDPROPORTION, REMARK, COOWNERPOSTALADDRESS  from  coowner_info  where serialno='"+cinfo+"'";
					sqlca.executeSQL(sSql);
				}
				// The inner cursor is closed once per house so that no statement stays open for
				// each copied house.
				coowner_info.getStatement().close();
			}
			rs2.getStatement().close();
			
			
			//新增预授信Guarantor表信息
			rs2 = sqlca.getASResultSet(" select SerialNo from Guarantor    where objectNo = '"+sSerialNo+"' and  objecttype='CBCreditApply' ");
			// Guarantors use the CBCreditApply filter, like the income, car loan and policy
			// tables.
			while(rs2.next()){
				String sOldSN = escapeSql(DataConvert.toString(rs2.getString("SerialNo")));
				String aheadwill_opinion1 = DBFunction.getSerialNo("Guarantor", "SerialNo", sqlca);
				sSql = " insert into Guarantor (SERIALNO, OBJECTNO, OBJECTTYPE, GUARANTORNAME, GUARANTORCERTTYPE, GUARANTORCERTID, MOBILETELEPHONE, TEL, FAMILYADD, WORKCONTACTNAME, WORKTEL, WORKNAME, WORKADD, HOUSEZONE, HOUSEAREA, HOUSEEXT, CORPZONE, CORPAREA, CORPEXT) "+
						" select  '"+aheadwill_opinion1+"', '"+lSerialNo+"', OBJECTTYPE, GUARANTORNAME, GUARANTORCERTTYPE, GUARANTORCERTID, MOBILETELEPHONE, TEL, FAMILYADD, WORKCONTACTNAME, WORKTEL, WORKNAME, WORKADD, HOUSEZONE, HOUSEAREA, HOUSEEXT, CORPZONE, CORPAREA, CORPEXT  from  Guarantor  where serialno='"+sOldSN+"'";
				sqlca.executeSQL(sSql);
			}
			rs2.getStatement().close();
			
			//新增预授信commonBorrower表信息
			rs2 = sqlca.getASResultSet(" select SerialNo  from  commonBorrower where objectno= '"+sSerialNo+"' ");
			// Common borrowers, like related persons and houses, are selected by objectno alone.
			// OBJECTTYPE is copied from each source row.
			while(rs2.next()){
				String sOldSN = escapeSql(DataConvert.toString(rs2.getString("SerialNo")));
				String aheadwill_opinion1 = DBFunction.getSerialNo("commonBorrower", "SerialNo", sqlca);
				sSql = " insert into commonBorrower (SERIALNO, OBJECTNO, OBJECTTYPE, COMMONBORROWERNAME, COMMONBORROWERCERTTYPE, COMMONBORROWERCERTID, MOBILETELEPHONE, TEL, FAMILYADD, WORKCONTACTNAME, WORKTEL, WORKNAME, WORKADD, HOUSEZONE, HOUSEAREA, HOUSEEXT, CORPZONE, CORPAREA, CORPEXT) "+
						" select  '"+aheadwill_opinion1+"', '"+lSerialNo+"', OBJECTTYPE, COMMONBORROWERNAME, COMMONBORROWERCERTTYPE, COMMONBORROWERCERTID, MOBILETELEPHONE, TEL, FAMILYADD, WORKCONTACTNAME, WORKTEL, WORKNAME, WORKADD, HOUSEZONE, HOUSEAREA, HOUSEEXT, CORPZONE, CORPAREA, CORPEXT  from  commonBorrower  where serialno='"+sOldSN+"'";
				sqlca.executeSQL(sSql);
			}
			rs2.getStatement().close();
			
			// The connection is committed once, after all copies. An exception anywhere above
			// leaves the method before this commit.
			sqlca.conn.commit(); 
			// Every completed path returns this same string. A failing statement leaves through an
			// exception instead, before this method commits.
			return "Success";
	}

	/**
	 * Doubles each single quote so the value can sit inside a single-quoted SQL literal. Null is
	 * returned unchanged.
	 */
	private static String escapeSql(String value) {
		// Example: it's becomes it''s, which the database reads back as it's inside single quotes.
		// No other character is changed.
		return value == null ? null : value.replace("'", "''");
	}
}

/*
 * Answers a request for one survey report. It takes applyNo from the incoming JSON, loads the
 * survey_report row with that serial number, and copies each selected column into
 * jsonTransaction.constantsList under the column's alias. Several coded columns are rewritten
 * inside the query by the database functions getItemName and getMoreSelect, so the list receives
 * their converted text rather than the stored codes. A blank applyNo or a missing report ends the
 * call with an exception instead of an error reply. On success it adds code 00 and a message, then
 * builds the reply with getResponseCompositeData, passing a SQL condition keyed as
 * photoListReport_Array.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.JSONTransaction;
import com.velvora.impl.szpab.interfaces.IJSONExecuteUnit;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 获取调查报告
 */
public class GetSurveyReport implements IJSONExecuteUnit {
	/**
	 * Returns whatever jsonTransaction.getResponseCompositeData builds, and the survey fields
	 * reach it only through jsonTransaction.constantsList, which this method fills before that
	 * call. jSONObject.getString throws a JSONException when a key is absent, so the request must
	 * carry both userId and applyNo. Such a failure propagates to the caller rather than becoming
	 * a code in the reply.
	 */
	@Override
	public JSONObject execute(JSONObject jSONObject, JSONTransaction jsonTransaction,
			Transaction transaction) throws Exception {
		String USERID = DataConvert.toString(jSONObject.getString("userId")); // 用户ID
		// applyNo is the serial number used both in the survey_report lookup and in the condition
		// built for the reply.
		String APPLYNO = DataConvert.toString(jSONObject.getString("applyNo"));// 调查流水号
		// Only an empty applyNo is rejected here, so a value made of spaces is not empty and goes
		// on to the query. The message travels in the thrown Exception, so the caller decides how
		// it is reported.
		if ("".equals(APPLYNO))
			throw new Exception("调查流水号不能为空");
		
		//取出调查报告数据
		boolean surveyReportExists = false;
		// applyNo is pasted into the SQL text with each single quote doubled, so O'Neil becomes
		// 'O''Neil' and stays one string literal. Every column is aliased to a name that is later
		// read back with rs.getString, so renaming an alias without changing the matching put line
		// breaks that read. In the getMoreSelect columns every space is removed, including spaces
		// inside a single entry, and every carriage return (CHR(13)) becomes '@'.
		ASResultSet rs = transaction.getASResultSet("select ACCOUNTPAYABLE," + 
				"       ACCOUNTRECEIVABLE," + 
				"       getItemName('LiveState', ACTUALCONDITION) as ACTUALCONDITION," + 
				"       ADVANCEPAYMENT," + 
				"       APPLICANTSTOCKS," + 
				"       ASSETSOTHER," + 
				"       AVERAGEMARGIN," + 
				"       AYEARSALES," + 
				"       BUSINESSAREA," + 
				"       BUSINESSHISTORYDESCRIBED," + 
				"       getItemName('WorkFieldFee', BUSINESSPLACE) as BUSINESSPLACE," + 
				"       CASHDEPOSITS," + 
				"       replace(replace(getMoreSelect(CashFlow, 'SelectCashFlow'),' ',''),CHR(13),'@') as CASHFLOW," + 
				"       CASHFLOWDESCRIBE," + 
				"       CERTID," + 
				"       getItemName('Concluded2', CONCLUDED) CONCLUDED," + 
				"       CUSTOMERID," + 
				"       CUSTOMERNAME," + 
				"       DATADESCRIPTION," + 
				"       DETAILDESCRIBE," + 
				"       DISTANCE," + 
				"       DOWNENTERPRISE," + 
				"       DOWNENTERPRISEPAYMENTDAYS," + 
				"       DOWNENTERPRISEPAYMENTMETHOD," + 
				"       EMPLOYEESTOTALWAGES," + 
				"       EMPLOYEETYPE," + 
				"       ENDLOCATIONTIME," + 
				"       getItemName('Enterprise', ENTERPRISETYPE) as ENTERPRISETYPE," + 
				"       FACTORYADD," + 
				"       FAMILYSITUATION," + 
				"       FIXEDASSETSMACHINE," + 
				"       replace(replace(getMoreSelect(HiddenRisk," + 
				"                     decode(employeetype," + 
				"                            '060'," + 
				"                            'SelectHiddenRisk'," + 
				"                            'SelectHiddenRisk1')),' ',''),CHR(13),'@') as HIDDENRISK," + 
				"       HIDDENRISKDESCRIBE," + 
				"       HOUSEAREA," + 
				"       HOUSEVALUE," + 
				"       INDUSTRYCHANGEREASONS," + 
				"       INTHISLIFE," + 
				"       getItemName('YesNo', ISHOMEVISITS) as ISHOMEVISITS," + 
				"       getItemName('YesNo', ISSECRET) as ISSECRET," + 
				"       getItemName('YesNo', ISSPOUSEKNOWLOANS) as ISSPOUSEKNOWLOANS," + 
				"       LASTMONTHSALES," + 
				"       LEGALRELATIONSHIP," + 
				"       LEGALREPRESENTATIVE," + 
				"       LIVEAREA," + 
				"       LONGLOAN," + 
				"       MAINBUSINESSDESCRIPTION," + 
				"       getItemName('Marriage', MARRIAGE) as MARRIAGE," + 
				"       NETPROFITLASTYEAR," + 
				"       OFFSALESSEASON," + 
				"       getItemName('OperateStatus', OPERATESTATUS) as OPERATESTATUS," + 
				"       OPERATESTATUSDESCRIBE," + 
				"       getItemName(decode(employeetype," + 
				"                          '060'," + 
				"                          'OperateTruth'," + 
				"                          'OperateTruth1')," + 
				"                   OPERATETRUTH) as OPERATETRUTH," + 
				"       OPERATETRUTHDESCRIBE," + 
				"       replace(replace(getMoreSelect(OperationStability,'SelectOperationStability'),' ',''),CHR(13),'@') as OPERATIONSTABILITY," + 
				"       OPERATIONDESCRIBE," + 
				"       OPERATIONYEAR," + 
				"       OTHERDEBT," + 
				"       replace(replace(getMoreSelect(OtherException," + 
				"                     decode(employeetype," + 
				"                            '060'," + 
				"                            'SelectOtherException'," + 
				"                            'SelectOtherException1')),' ',''),CHR(13),'@') as OTHEREXCEPTION," + 
				"       OTHEREXCEPTIONDESCRIBE," + 
				"       getItemName('OverallOpinion', OVERALLOPINION) as OVERALLOPINION," + 
				"       PEAKSALESSEASON," + 
				"       getItemName('PrimaryIndustry', PRIMARYINDUSTRY) PRIMARYINDUSTRY," + 
				"       PROPERTYADDRESS," + 
				"       PURPOSE," + 
				"       getItemName('LoanUse', PURPOSETYPE) as PURPOSETYPE," + 
				"       RENTLEVEL," + 
				"       RENTYEAR," + 
				"       RESIDENCETIME," + 
				"       getItemName('LiveTruth', RESIDENTIALAUTHENTICITY) as RESIDENTIALAUTHENTICITY," + 
				"       RESIDENTIALDESCRIBE," + 
				"       RIGHTINTEREST," + 
				"       SALESTONOW," + 
				"       getItemName('SecondIndustry', SECONDINDUSTRY) as SECONDINDUSTRY," + 
				"       getItemName('ServiceInvestment', SERVICEINVESTMENT) as SERVICEINVESTMENT," + 
				"       SERVICEINVESTMENTDESCRIBE," + 
				"       SHAREHOLDERNUMBER," + 
				"       SHAREHOLDERSCHANGEREASON," + 
				"       SHORTLOAN," + 
				"       SITUATIONDESCRIPTION," + 
				"       SPENDPERYEAR," + 
				"       STARTLOCATIONTIME," + 
				"       STOCK," + 
				"       getItemName('SurveyReject', SURVEYREJECT) as SURVEYREJECT," + 
				"       TOTALASSETS," + 
				"       TOTALDEBT," + 
				"       TOTALSPEND," + 
				"       (select Tradingareaname from TradingArea_Info where serialno=TRADINGAREA) as TRADINGAREA," + 
				"       TURNOVERMODE," + 
				"       UPENTERPRISE," + 
				"       UPENTERPRISEPAYMENTDAYS," + 
				"       UPENTERPRISEPAYMENTMETHOD," + 
				"       UTILITIESYEAR," + 
				"       VEHICLEBRAND," + 
				"       VEHICLEVALUE," + 
				"       VISITSADD," + 
				"       getItemName('YesNo', WITHFAMILY) as WITHFAMILY," + 
				"       WORKTELL," + 
				"       FIXEDASSETSOTHER," + 
				"       CONCLUDED," + 
				"       BUSINESSENTITYNAME," + 
				"        SURVEYDATE," + 
				"        HEADSHIP" +
				"   from survey_report  where serialno='"
				+ APPLYNO.replace("'", "''") + "'");
		// Only the first row is read, and any further rows with the same serialno are ignored.
		if (rs.next()) {
			// Each put uses the same string for the map key and the column alias, so constantsList
			// ends up keyed exactly as the SELECT names its columns. Values go in as rs.getString
			// returns them, with no conversion in Java.
			jsonTransaction.constantsList.put("ACCOUNTPAYABLE", rs.getString("ACCOUNTPAYABLE"));
			jsonTransaction.constantsList.put("ACCOUNTRECEIVABLE", rs.getString("ACCOUNTRECEIVABLE"));
			// Values such as ACTUALCONDITION, BUSINESSPLACE and MARRIAGE are the getItemName
			// results for their code lists, not the stored codes.
			jsonTransaction.constantsList.put("ACTUALCONDITION", rs.getString("ACTUALCONDITION"));
			jsonTransaction.constantsList.put("ADVANCEPAYMENT", rs.getString("ADVANCEPAYMENT"));
			jsonTransaction.constantsList.put("APPLICANTSTOCKS", rs.getString("APPLICANTSTOCKS"));
			jsonTransaction.constantsList.put("ASSETSOTHER", rs.getString("ASSETSOTHER"));
			jsonTransaction.constantsList.put("AVERAGEMARGIN", rs.getString("AVERAGEMARGIN"));
			jsonTransaction.constantsList.put("AYEARSALES", rs.getString("AYEARSALES"));
			jsonTransaction.constantsList.put("BUSINESSAREA", rs.getString("BUSINESSAREA"));
			jsonTransaction.constantsList.put("BUSINESSHISTORYDESCRIBED", rs.getString("BUSINESSHISTORYDESCRIBED"));
			jsonTransaction.constantsList.put("BUSINESSPLACE", rs.getString("BUSINESSPLACE"));
			jsonTransaction.constantsList.put("CASHDEPOSITS", rs.getString("CASHDEPOSITS"));
			jsonTransaction.constantsList.put("CASHFLOW", rs.getString("CASHFLOW"));
			jsonTransaction.constantsList.put("CASHFLOWDESCRIBE", rs.getString("CASHFLOWDESCRIBE"));
			jsonTransaction.constantsList.put("CERTID", rs.getString("CERTID"));
			jsonTransaction.constantsList.put("CONCLUDED", rs.getString("CONCLUDED"));
			jsonTransaction.constantsList.put("CUSTOMERID", rs.getString("CUSTOMERID"));
			jsonTransaction.constantsList.put("CUSTOMERNAME", rs.getString("CUSTOMERNAME"));
			jsonTransaction.constantsList.put("DATADESCRIPTION", rs.getString("DATADESCRIPTION"));
			jsonTransaction.constantsList.put("DETAILDESCRIBE", rs.getString("DETAILDESCRIBE"));
			jsonTransaction.constantsList.put("DISTANCE", rs.getString("DISTANCE"));
			jsonTransaction.constantsList.put("DOWNENTERPRISE", rs.getString("DOWNENTERPRISE"));
			jsonTransaction.constantsList.put("DOWNENTERPRISEPAYMENTDAYS",
					rs.getString("DOWNENTERPRISEPAYMENTDAYS"));
			jsonTransaction.constantsList.put("DOWNENTERPRISEPAYMENTMETHOD",
					rs.getString("DOWNENTERPRISEPAYMENTMETHOD"));
			jsonTransaction.constantsList.put("EMPLOYEESTOTALWAGES", rs.getString("EMPLOYEESTOTALWAGES"));
			jsonTransaction.constantsList.put("EMPLOYEETYPE", rs.getString("EMPLOYEETYPE"));
			jsonTransaction.constantsList.put("ENDLOCATIONTIME", rs.getString("ENDLOCATIONTIME"));
			jsonTransaction.constantsList.put("ENTERPRISETYPE", rs.getString("ENTERPRISETYPE"));
			jsonTransaction.constantsList.put("FACTORYADD", rs.getString("FACTORYADD"));
			jsonTransaction.constantsList.put("FAMILYSITUATION", rs.getString("FAMILYSITUATION"));
			jsonTransaction.constantsList.put("FIXEDASSETSMACHINE", rs.getString("FIXEDASSETSMACHINE"));
			// HIDDENRISK, like OTHEREXCEPTION, is resolved with a list chosen by Oracle DECODE on
			// employeetype. '060' selects SelectHiddenRisk, and any other value, NULL included,
			// selects SelectHiddenRisk1, so the same stored codes can come back as different text
			// for different employee types.
			jsonTransaction.constantsList.put("HIDDENRISK", rs.getString("HIDDENRISK"));
			jsonTransaction.constantsList.put("HIDDENRISKDESCRIBE", rs.getString("HIDDENRISKDESCRIBE"));
			jsonTransaction.constantsList.put("HOUSEAREA", rs.getString("HOUSEAREA"));
			jsonTransaction.constantsList.put("HOUSEVALUE", rs.getString("HOUSEVALUE"));
			jsonTransaction.constantsList.put("INDUSTRYCHANGEREASONS", rs.getString("INDUSTRYCHANGEREASONS"));
			jsonTransaction.constantsList.put("INTHISLIFE", rs.getString("INTHISLIFE"));
			jsonTransaction.constantsList.put("ISHOMEVISITS", rs.getString("ISHOMEVISITS"));
			jsonTransaction.constantsList.put("ISSECRET", rs.getString("ISSECRET"));
			jsonTransaction.constantsList.put("ISSPOUSEKNOWLOANS", rs.getString("ISSPOUSEKNOWLOANS"));
			jsonTransaction.constantsList.put("LASTMONTHSALES", rs.getString("LASTMONTHSALES"));
			jsonTransaction.constantsList.put("LEGALRELATIONSHIP", rs.getString("LEGALRELATIONSHIP"));
			jsonTransaction.constantsList.put("LEGALREPRESENTATIVE", rs.getString("LEGALREPRESENTATIVE"));
			jsonTransaction.constantsList.put("LIVEAREA", rs.getString("LIVEAREA"));
			jsonTransaction.constantsList.put("LONGLOAN", rs.getString("LONGLOAN"));
			jsonTransaction.constantsList.put("MAINBUSINESSDESCRIPTION",
					rs.getString("MAINBUSINESSDESCRIPTION"));
			jsonTransaction.constantsList.put("MARRIAGE", rs.getString("MARRIAGE"));
			jsonTransaction.constantsList.put("NETPROFITLASTYEAR", rs.getString("NETPROFITLASTYEAR"));
			jsonTransaction.constantsList.put("OFFSALESSEASON", rs.getString("OFFSALESSEASON"));
			jsonTransaction.constantsList.put("OPERATESTATUS", rs.getString("OPERATESTATUS"));
			jsonTransaction.constantsList.put("OPERATESTATUSDESCRIBE",
					rs.getString("OPERATESTATUSDESCRIBE"));
			// OPERATETRUTH follows the same rule, using the list OperateTruth for employeetype
			// '060' and OperateTruth1 otherwise. EMPLOYEETYPE itself is copied raw, so a reader
			// can tell which list applied.
			jsonTransaction.constantsList.put("OPERATETRUTH", rs.getString("OPERATETRUTH"));
			jsonTransaction.constantsList.put("OPERATETRUTHDESCRIBE",
					rs.getString("OPERATETRUTHDESCRIBE"));
			jsonTransaction.constantsList.put("OPERATIONSTABILITY",
					rs.getString("OPERATIONSTABILITY"));
			jsonTransaction.constantsList.put("OPERATIONDESCRIBE", rs.getString("OPERATIONDESCRIBE"));
			jsonTransaction.constantsList.put("OPERATIONYEAR", rs.getString("OPERATIONYEAR"));
			jsonTransaction.constantsList.put("OTHERDEBT", rs.getString("OTHERDEBT"));
			jsonTransaction.constantsList.put("OTHEREXCEPTION", rs.getString("OTHEREXCEPTION"));
			jsonTransaction.constantsList.put("OTHEREXCEPTIONDESCRIBE",
					rs.getString("OTHEREXCEPTIONDESCRIBE"));
			jsonTransaction.constantsList.put("OVERALLOPINION", rs.getString("OVERALLOPINION"));
			jsonTransaction.constantsList.put("PEAKSALESSEASON", rs.getString("PEAKSALESSEASON"));
			jsonTransaction.constantsList.put("PRIMARYINDUSTRY", rs.getString("PRIMARYINDUSTRY"));
			jsonTransaction.constantsList.put("PROPERTYADDRESS", rs.getString("PROPERTYADDRESS"));
			jsonTransaction.constantsList.put("PURPOSE", rs.getString("PURPOSE"));
			jsonTransaction.constantsList.put("PURPOSETYPE", rs.getString("PURPOSETYPE"));
			jsonTransaction.constantsList.put("RENTLEVEL", rs.getString("RENTLEVEL"));
			jsonTransaction.constantsList.put("RENTYEAR", rs.getString("RENTYEAR"));
			jsonTransaction.constantsList.put("RESIDENCETIME", rs.getString("RESIDENCETIME"));
			jsonTransaction.constantsList.put("RESIDENTIALAUTHENTICITY",
					rs.getString("RESIDENTIALAUTHENTICITY"));
			jsonTransaction.constantsList.put("RESIDENTIALDESCRIBE", rs.getString("RESIDENTIALDESCRIBE"));
			jsonTransaction.constantsList.put("RIGHTINTEREST", rs.getString("RIGHTINTEREST"));
			jsonTransaction.constantsList.put("SALESTONOW", rs.getString("SALESTONOW"));
			jsonTransaction.constantsList.put("SECONDINDUSTRY", rs.getString("SECONDINDUSTRY"));
			jsonTransaction.constantsList.put("SERVICEINVESTMENT", rs.getString("SERVICEINVESTMENT"));
			jsonTransaction.constantsList.put("SERVICEINVESTMENTDESCRIBE",
					rs.getString("SERVICEINVESTMENTDESCRIBE"));
			jsonTransaction.constantsList.put("SHAREHOLDERNUMBER", rs.getString("SHAREHOLDERNUMBER"));
			jsonTransaction.constantsList.put("SHAREHOLDERSCHANGEREASON",
					rs.getString("SHAREHOLDERSCHANGEREASON"));
			jsonTransaction.constantsList.put("SHORTLOAN", rs.getString("SHORTLOAN"));
			jsonTransaction.constantsList.put("SITUATIONDESCRIPTION", rs.getString("SITUATIONDESCRIPTION"));
			jsonTransaction.constantsList.put("SPENDPERYEAR", rs.getString("SPENDPERYEAR"));
			jsonTransaction.constantsList.put("STARTLOCATIONTIME", rs.getString("STARTLOCATIONTIME"));
			jsonTransaction.constantsList.put("STOCK", rs.getString("STOCK"));
			jsonTransaction.constantsList.put("SURVEYREJECT", rs.getString("SURVEYREJECT"));
			jsonTransaction.constantsList.put("TOTALASSETS", rs.getString("TOTALASSETS"));
			jsonTransaction.constantsList.put("TOTALDEBT", rs.getString("TOTALDEBT"));
			jsonTransaction.constantsList.put("TOTALSPEND", rs.getString("TOTALSPEND"));
			// TRADINGAREA holds the TradingAreaName found by a scalar subquery on TradingArea_Info
			// where serialno equals the stored code. No match yields NULL, and more than one match
			// makes Oracle reject the whole query.
			jsonTransaction.constantsList.put("TRADINGAREA", rs.getString("TRADINGAREA"));
			jsonTransaction.constantsList.put("TURNOVERMODE", rs.getString("TURNOVERMODE"));
			jsonTransaction.constantsList.put("UPENTERPRISE", rs.getString("UPENTERPRISE"));
			jsonTransaction.constantsList.put("UPENTERPRISEPAYMENTDAYS",
					rs.getString("UPENTERPRISEPAYMENTDAYS"));
			jsonTransaction.constantsList.put("UPENTERPRISEPAYMENTMETHOD",
					rs.getString("UPENTERPRISEPAYMENTMETHOD"));
			jsonTransaction.constantsList.put("UTILITIESYEAR", rs.getString("UTILITIESYEAR"));
			jsonTransaction.constantsList.put("VEHICLEBRAND", rs.getString("VEHICLEBRAND"));
			jsonTransaction.constantsList.put("VEHICLEVALUE", rs.getString("VEHICLEVALUE"));
			jsonTransaction.constantsList.put("VISITSADD", rs.getString("VISITSADD"));
			jsonTransaction.constantsList.put("WITHFAMILY", rs.getString("WITHFAMILY"));
			jsonTransaction.constantsList.put("WORKTELL", rs.getString("WORKTELL"));
			jsonTransaction.constantsList.put("FIXEDASSETSOTHER", rs.getString("FIXEDASSETSOTHER"));
			jsonTransaction.constantsList.put("CONCLUDED", rs.getString("CONCLUDED"));
			jsonTransaction.constantsList.put("BUSINESSENTITYNAME", rs.getString("BUSINESSENTITYNAME"));
			jsonTransaction.constantsList.put("SURVEYDATE", rs.getString("SURVEYDATE"));
			jsonTransaction.constantsList.put("HEADSHIP", rs.getString("HEADSHIP"));
			
			// The flag is set only after every field has been copied, so a false value at the
			// check below means no row matched.
			surveyReportExists = true;
		}
		// The result set is closed before the missing-report check throws, so that path does not
		// leave it open.
		rs.close();
		
		if(!surveyReportExists){
			throw new Exception("调查报告不存在");
		}
		
		//设置查询条件
		StringBuilder surveySQL = null;
		surveySQL = new StringBuilder();
		// The fragment starts with ' and', so it only fits after a WHERE clause that already holds
		// a condition. It limits rows to those whose objectno equals the relativeserialno of the
		// fieldsurvey_info record with this applyNo, again with quotes doubled.
		surveySQL.append(" and objectno=(select fi.relativeserialno from fieldsurvey_info fi where fi.serialno='" + APPLYNO.replace("'", "''") + "')");
		// The condition reaches getResponseCompositeData only through this map, under the key
		// photoListReport_Array. The raw HashMap is untyped, so any value type would compile here.
		HashMap hashMap = new HashMap();
		hashMap.put("photoListReport_Array", surveySQL.toString());
		// code and msg go into constantsList alongside the survey fields, so they are set only
		// after the report lookup and both checks have passed. The reply is then built from that
		// shared list together with transaction.conn.
		jsonTransaction.constantsList.put("code", "00");
		jsonTransaction.constantsList.put("msg", "成功");
		return jsonTransaction.getResponseCompositeData(hashMap, transaction.conn);
	}
}

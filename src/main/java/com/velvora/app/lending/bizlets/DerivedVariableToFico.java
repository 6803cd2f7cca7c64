/*
 * Gathers one loan application's data from many database tables into an Application DTO tree and
 * serialises it to JSON with fastjson. The two public entry points store the process node in the
 * shared callNode field, call getApplication, and return JSON only when the first application form
 * carries an employee type; otherwise they return an empty string. getApplication sets the
 * business stage, scores, dates and channel, then calls one builder per section. Each builder
 * picks a SQL text by flag ('DISP' or 'DSPM'), callNode, stage or business type, and maps rows to
 * DTOs while skipping empty columns. Most builders catch and print their own exceptions and return
 * whatever they built, so a failure shortens a section instead of aborting the payload.
 */
package com.velvora.app.lending.bizlets;

import com.alibaba.fastjson.JSONObject;
import com.velvora.AppTools;
import com.velvora.account.util.DateTools;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.seldetia.api.dto.ActiveCredit;
import com.seldetia.api.dto.AmtCalcInfo;
import com.seldetia.api.dto.Applicant;
import com.seldetia.api.dto.ApplicatHistory;
import com.seldetia.api.dto.Application;
import com.seldetia.api.dto.ApplicationForm;
import com.seldetia.api.dto.ApplicationHistory;
import com.seldetia.api.dto.ApplicationProductInfo;
import com.seldetia.api.dto.ApproveCodeHistory;
import com.seldetia.api.dto.CreditSolution;
import com.seldetia.api.dto.CrediteaseInfo;
import com.seldetia.api.dto.CustMgrInfo;
import com.seldetia.api.dto.DecisionResult;
import com.seldetia.api.dto.FraudConclusion;
import com.seldetia.api.dto.HousePropertyInfo;
import com.seldetia.api.dto.IntermediaryInfo;
import com.seldetia.api.dto.InvestigateCode;
import com.seldetia.api.dto.InvestigateInfo;
import com.seldetia.api.dto.OwnerLoanHistory;
import com.seldetia.api.dto.RiskParameter;
import com.seldetia.api.dto.SimpleAmtCalcInfo;
import com.seldetia.api.dto.SimpleAmtCalcPtyInfo;
import com.seldetia.api.dto.SimpleAmtCalcRskScore;
import com.seldetia.api.dto.TongdunInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A Bizlet whose builders read the instance field callNode as well as their parameters. That field
 * must hold the node before getApplication runs, because several SQL choices and flags branch on
 * it.
 */
public class DerivedVariableToFico extends Bizlet {
	
	/**
	 * Process node code. getApplication, getApplicationForm, getIntermediaryInfo,
	 * getInvestigateInfo, getApplicationHistory and getApplicant compare it with fixed codes. It
	 * starts empty, so a builder that runs before it is set takes the branches for nodes other
	 * than '001'.
	 */
	private String callNode = "";
	
	/**
	 * Today's date as yyyy/MM/dd, fixed when the instance is built. getActiveCredit and
	 * getCreditSolution compare ActiveCreditList date columns with it as text. That ordering is
	 * correct only for values in the same zero-padded, year-first form. A long-lived instance
	 * keeps using the day it was created.
	 */
	private String sCurrentDate = AppTools.getDateTime(new Date(),"yyyy/MM/dd");

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String result = "";
	    String flag = (String)getAttribute("flag");//参数
	    callNode =   (String)getAttribute("callNode");//参数
	    String serialno = (String)getAttribute("serialno");//参数
	    return result;
	}
	
	/**
	 * Builds the Application for serialno and returns it as JSON. The result is an empty string
	 * unless getApplicationForm found a first form with a non-empty Employeetype. Start, end and
	 * elapsed time are printed for every call, whether or not JSON was produced.
	 */
	public String sendJsonToFico(String flag,String serialno,String callNode,Transaction Sqlca){
		String jsonStr = "";
		// This must come before getApplication, because the builders read the field, not a
		// parameter. A node passed here replaces any value that run stored earlier.
		this.callNode=callNode;
		String startTime =  DateTools.getCurrentOSSTime();
		long startTimes = System.currentTimeMillis(); // 记录开始时间
		System.out.println(DateTools.getCurrentOSSTime() + " Start " + serialno);
		Application application =  getApplication(flag, serialno, Sqlca);
		if (application != null){
			// The gate looks only at the first form in the list. If that form's employee type is
			// null or empty, no JSON is produced, even when other sections are full.
			if(application.getApplicationForm().size()>0&&application.getApplicationForm().get(0).getEmployeetype()!=null&&!"".equals(application.getApplicationForm().get(0).getEmployeetype())){
				jsonStr = JSONObject.toJSONString(application);
				System.out.println(DateTools.getCurrentOSSTime()+ "D"+serialno + "生成数据的json串" +jsonStr);
			}
		}
		long endTimes = System.currentTimeMillis(); // 记录结束时间
		// Elapsed milliseconds are divided by 1000.0f, so 2350 ms is logged as 2.35 seconds. The
		// line also carries callNode and both OS timestamps, so one grep on the serial shows the
		// whole call.
		System.out.println("D"+serialno + "callNode:" +callNode +"|"+ startTime
				+ "|" + DateTools.getCurrentOSSTime() + "|"+ "查询耗时：" +  (endTimes - startTimes) / 1000.0f + "秒");
		return jsonStr;   
     }
	
	/**
	 * Same flow as the method above, but the Application is wrapped with the MatchData from
	 * getMatchData in a DSPMDATA object before serialising. A non-null certificate ID in the match
	 * data is also required; without it the result is an empty string.
	 */
	public String sendFicoToJson(String flag,String serialno,String callNode,Transaction Sqlca){
		String jsonStr = "";
		this.callNode=callNode;
		String startTime =  DateTools.getCurrentOSSTime();
		long startTimes = System.currentTimeMillis(); // 记录开始时间
		System.out.println(DateTools.getCurrentOSSTime() + " Start " + serialno);
		// getMatchData runs before getApplication. Both use the same flag and serial, and callNode
		// has already been stored.
		MatchData match =  getMatchData(flag, serialno, Sqlca);
		// The certificate ID comes from the ApplicantInfo that findApplicantInfo filled from
		// aheadwill_info.
		String certid = match.getApplicantInfo().getCertId();
		Application application =  getApplication(flag, serialno, Sqlca);
		if (match != null&&certid!=null&& application != null){
			// Same employee-type gate as the single-object variant. Both the Application and the
			// match data must be usable before anything is serialised.
			if(application.getApplicationForm().size()>0&&application.getApplicationForm().get(0).getEmployeetype()!=null&&!"".equals(application.getApplicationForm().get(0).getEmployeetype())){
				DSPMDATA dspmdata = new DSPMDATA();
				dspmdata.setApplication(application);
				dspmdata.setMatchData(match);
				jsonStr = JSONObject.toJSONString(dspmdata);
				System.out.println(DateTools.getCurrentOSSTime()+ "D"+serialno + "生成数据的json串" +jsonStr);
			}
		}
		long endTimes = System.currentTimeMillis(); // 记录结束时间
		System.out.println("D"+serialno + "callNode:" +callNode +"|"+ startTime
				+ "|" + DateTools.getCurrentOSSTime() + "|"+ "查询耗时：" +  (endTimes - startTimes) / 1000.0f + "秒");
		return jsonStr;
     }

	/**
	 * Combines the applicant's aheadwill_info details with up to three relative phone numbers. If
	 * either lookup throws, the exception is printed and the partly filled MatchData is still
	 * returned, so the result here is never null.
	 */
	public MatchData getMatchData(String flag,String serialno,Transaction Sqlca)   {
		MatchData match = new MatchData();
		try {
			ApplicantInfo applicantInfo = findApplicantInfo(flag,serialno,Sqlca);
			IndRelative indRelative = findIndRelative(flag, serialno, Sqlca);
			match.setApplicantInfo(applicantInfo);
			match.setIndRelative(indRelative);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return match;
	}
	
	/**
	 * Central assembler. It reads header scores and dates from aheadwill_info, the latest
	 * engine-node '002' risk result, the previous application with the same certificate ID, and
	 * the channel, then fills each section from its builder. A section is set only when its
	 * builder returns a non-empty list. Any exception is printed and the partly built Application
	 * is returned, so this method never returns null.
	 */
	public Application getApplication(String flag,String serialno,Transaction Sqlca){
		
		Application  application= new Application();
		try{
			
			// Stays empty unless flag is 'DSPM'. The builders test only for 'After', so an empty
			// stage follows the same aheadwill_info branches as 'Before'.
			String businessstage = "";
			if("DSPM".equals(flag)){
				// Any Business_Apply row for this serial makes the stage 'After'. A count of 1
				// gives 'After'; a count of 0 gives 'Before'.
				double conutnum = DataConvert.toDouble(Sqlca.getString(" select count(*) from Business_Apply where SerialNo='"+ serialno +"' "));
				if(conutnum>0){
					businessstage="After";
				}else{
					businessstage="Before";
				}
			}
			
			application.setCallNode(callNode);//流程节点
			// Math.random() returns a value in [0,1), so the code is always 1 to 100. For example,
			// 0.4567 × 100 + 1 = 46.67, which truncates to 46.
			application.setRandomDigit(String.valueOf((int)(Math.random()*100+1)));//随机码
			application.setApplicationNumber(serialno); //申请件编号
			String dspiinputDate = "";
			String dspiappDate = "";
			String authorreason ="";
			String RiskScoreLevel ="";   
			String CertId ="";
			String dspcrelativeserialno ="";
			String isdspc = "";
			
			// Only the first aheadwill_info row is read. The five score and level fields are
			// copied only when non-empty, so missing scores leave the DTO's own defaults in place.
			ASResultSet rsdraft1 =Sqlca.getASResultSet("select a.dspcrelativeserialno,a.isdspc,a.authorreason,a.CertID,a.inputdate,a.GRAPINPUTDATE,a.scorelevel,a.NewRiskLevel,a.CreditScore1,a.CreditScore2,a.FraudScore1,a.FraudScore2 from aheadwill_info a where a.serialno = '"+serialno+"' ");
			if (rsdraft1.next()) {
				System.out.println(serialno+"设置application");
				System.out.println(serialno+"设置application"+DataConvert.toString(rsdraft1.getString("NewRiskLevel")));
				System.out.println(serialno+"设置application"+DataConvert.toString(rsdraft1.getString("CreditScore1")));
				System.out.println(serialno+"设置application"+DataConvert.toString(rsdraft1.getString("CreditScore2")));
				System.out.println(serialno+"设置application"+DataConvert.toString(rsdraft1.getString("FraudScore1")));
				System.out.println(serialno+"设置application"+DataConvert.toString(rsdraft1.getString("FraudScore2")));
				if(DataConvert.toString(rsdraft1.getString("NewRiskLevel")) != null && !"".equals(DataConvert.toString(rsdraft1.getString("NewRiskLevel")))){
					application.setNewRiskLevel(DataConvert.toString(rsdraft1.getString("NewRiskLevel")));
				}
				if(DataConvert.toString(rsdraft1.getString("CreditScore1")) != null && !"".equals(DataConvert.toString(rsdraft1.getString("CreditScore1")))){
					application.setCreditScore1(DataConvert.toString(rsdraft1.getString("CreditScore1")));
				}
				if(DataConvert.toString(rsdraft1.getString("CreditScore2")) != null && !"".equals(DataConvert.toString(rsdraft1.getString("CreditScore2")))){
					application.setCreditScore2(DataConvert.toString(rsdraft1.getString("CreditScore2")));
				}
				if(DataConvert.toString(rsdraft1.getString("FraudScore1")) != null && !"".equals(DataConvert.toString(rsdraft1.getString("FraudScore1")))){
					application.setFraudScore1(DataConvert.toString(rsdraft1.getString("FraudScore1")));
				}
				if(DataConvert.toString(rsdraft1.getString("FraudScore2")) != null && !"".equals(DataConvert.toString(rsdraft1.getString("FraudScore2")))){
					application.setFraudScore2(DataConvert.toString(rsdraft1.getString("FraudScore2")));
				}
				// Kept for the application date below. GRAPINPUTDATE is used as a fallback for an
				// empty inputdate only when flag is 'DSPM'.
				dspiinputDate = DataConvert.toString(rsdraft1.getString("inputdate"));
				dspiappDate = DataConvert.toString(rsdraft1.getString("GRAPINPUTDATE"));
				RiskScoreLevel = DataConvert.toString(rsdraft1.getString("scorelevel"));
				if(RiskScoreLevel != null && !"".equals(RiskScoreLevel)){
					application.setRiskScoreLevel(RiskScoreLevel);
				}
				// The certificate ID is reused below to find this applicant's previous
				// application.
				CertId = DataConvert.toString(rsdraft1.getString("CertID"));//证件号
				// An authorreason of '050' triggers the previous-result flag below. isdspc and
				// dspcrelativeserialno drive the channel choice when the serial prefix does not
				// decide it.
				authorreason = DataConvert.toString(rsdraft1.getString("authorreason"));
				isdspc = DataConvert.toString(rsdraft1.getString("isdspc"));
				dspcrelativeserialno = DataConvert.toString(rsdraft1.getString("dspcrelativeserialno"));
			}
			rsdraft1.close();
			// Source of the application date. 'DSPM' uses inputdate, falling back to
			// GRAPINPUTDATE. Otherwise, callNode '001' reads apply_loan_info.inputtime, and any
			// other node uses inputdate as read, which may be empty.
			if("DSPM".equals(flag)){
				if("".equals(dspiinputDate)){
					dspiinputDate = dspiappDate;
				}
				application.setApplicationDate(dspiinputDate);
			}else if("001".equals(callNode)){
				application.setApplicationDate(Sqlca.getString("select al.inputtime from apply_loan_info al where al.serialno = '"+ serialno +"' "));
			}else{
				application.setApplicationDate(dspiinputDate);
			}
			// Takes the risk score and level from the engine-node '002' decision flagged isrecent
			// '1'. It matches either this serial or the largest dspcrelativeserialno stored for
			// it. Only the first row is used, and empty values are skipped.
			ASResultSet rsdraft2 =Sqlca.getASResultSet("select a.riskscore,a.risklevel from decisionresponse d, applicantresult a where isrecent = '1' and d.serialno = a.decisionresponseserialno and (d.applyserialno = '"+serialno+"' or d.applyserialno = (select max(ai.dspcrelativeserialno) from aheadwill_info ai where ai.serialno = '"+serialno+"')) and d.enginenode = '002'");
			if (rsdraft2!=null && rsdraft2.next()) {
				String Riskscore = DataConvert.toString(rsdraft2.getString("riskscore"));//评分
	     		String RiskLevel = DataConvert.toString(rsdraft2.getString("risklevel"));//风险等级
	     		if(!"".equals(Riskscore)){
	     			application.setRiskScore(Riskscore);
	     		}
	     		if(!"".equals(RiskLevel)){
	     			application.setRiskLevel(RiskLevel);
	     		}
			}
			rsdraft2.close();
			
			// Previous application: the largest other aheadwill_info serial with the same
			// certificate ID. Serials are compared as text, so 'A10' sorts before 'A9'. The result
			// feeds the history and applicant sections and the '050' check below.
			String  lstApplicationNumber =  DataConvert.toString(Sqlca.getString("select max(SerialNo) as LastSerialNo  from aheadwill_info a where a.serialno <> '"+ serialno +"' and "+
								" a.certid ='"+CertId+"' "));//查询上次进件
			// Only for authorreason '050'. LstFinalresult is '0' when
			// CheckPrevState.checkApplyVetoStateBeforeLoan returns true for the previous serial
			// and '1' when it returns false. Other reasons leave it unset.
			if("050".equals(authorreason)){
				System.out.println("分两笔业务，开始=======组装上一笔审批结果衍生变量");
				if(CheckPrevState.checkApplyVetoStateBeforeLoan(lstApplicationNumber, Sqlca)){
					application.setLstFinalresult("0");
					System.out.println(serialno+"=========================上一笔业务未否决");
				}else{
					application.setLstFinalresult("1");
					System.out.println(serialno+"=========================上一笔业务已被否决");
				}
				System.out.println("分两笔业务，结束======组装上一笔审批结果衍生变量");
			}
			
			String channel = "";
			
			// Channel rules, checked in order. A 'DS' serial uses its own apply_loan_info
			// channelcode: '0' gives '01', and any other value or no row gives '03'. An 'A' serial
			// gives '01'. Otherwise, a non-empty isdspc other than '0' applies the same rules to
			// dspcrelativeserialno, and everything else gives '02'. Example: serial 'B7', isdspc
			// '1', related serial 'DS3' with channelcode '5' gives '03'.
			if (serialno.startsWith("DS")) {
				String channelcode = Sqlca
						.getString("select channelcode from apply_loan_info  where serialno = '" + serialno + "' ");
				if ("0".equals(channelcode) && channelcode != null && !"".equals(channelcode)) {
					channel = "01";
				} else {
					channel = "03";
				}
			}else if(serialno.startsWith("A")){
				channel = "01";
			}else if(!"".equals(isdspc) && !"0".equals(isdspc)){
				// A related serial that does not start with 'A' is always looked up in
				// apply_loan_info, whatever its prefix.
				if(dspcrelativeserialno.startsWith("A")){
					channel = "01";
				}else {
					String channelcode = Sqlca
							.getString("select channelcode from apply_loan_info where serialno = '" + dspcrelativeserialno + "'");
					if ("0".equals(channelcode) && channelcode != null && !"".equals(channelcode)) {
						channel = "01";
					} else {
						channel = "03";
					}
				}
			}else{
				channel = "02";
			}
			
			application.setChannel(channel);                     //案件渠道
			
			// businessstage is passed on, so after the 'After' stage the builders read
			// Business_Apply data and otherwise read aheadwill_info.
			List<ApplicationForm> applicationForm = getApplicationForm(flag, serialno, businessstage,Sqlca);
		    if(applicationForm != null && applicationForm.size() > 0 ){
		    	application.setApplicationForm(applicationForm);
		    }
		    
		    // The simplified amount section is built only at callNode '015', and the full amount
		    // section only for flag 'DSPM'. Both can be present in the same Application.
		    if("015".equals(callNode)){
			    List<SimpleAmtCalcInfo> simpleAmtCalcInfo = getSimpleAmtCalcInfo(flag, serialno, businessstage,Sqlca);
			    if(simpleAmtCalcInfo != null && simpleAmtCalcInfo.size() > 0 ){
			    	application.setSimpleAmtCalcInfo(simpleAmtCalcInfo);
			    }
		    }
		
		    if("DSPM".equals(flag)){
			    List<AmtCalcInfo> amtCalcInfo = getAmtCalcInfo(flag, serialno, businessstage,Sqlca);
			    if(amtCalcInfo != null && amtCalcInfo.size() > 0 ){
			    	application.setAmtCalcInfo(amtCalcInfo);
			    }
		    }
		    
		    // These sections are built for every flag. Each builder applies its own flag test, so
		    // a flag it does not handle gives an empty list and the section stays unset.
		    List<CustMgrInfo> custMgrInfo = getCustMgrInfo(flag, serialno, businessstage,Sqlca);
		    if(custMgrInfo != null && custMgrInfo.size() > 0 ){
		    	application.setCustMgrInfo(custMgrInfo);
		    }
		    
		    List<IntermediaryInfo> intermediaryInfo = getIntermediaryInfo(flag, serialno, businessstage,Sqlca);
		    if(intermediaryInfo != null && intermediaryInfo.size() > 0 ){
		    	application.setIntermediaryInfo(intermediaryInfo);
		    }
		    
		    List<ApplicationProductInfo> applicationProductInfo = getApplicationProductInfo(flag, serialno, businessstage,Sqlca);
		    if(applicationProductInfo != null && applicationProductInfo.size() > 0 ){
		    	application.setApplicationProductInfo(applicationProductInfo);
		    }
		    
		    List<HousePropertyInfo> housePropertyInfo = getHousePropertyInfo(flag, serialno, businessstage,Sqlca);
		    if(housePropertyInfo != null && housePropertyInfo.size() > 0 ){
		    	application.setHousePropertyInfo(housePropertyInfo);
		    }
		    
		    List<InvestigateInfo> investigateInfo = getInvestigateInfo(flag, serialno, businessstage,Sqlca);
		    if(investigateInfo != null && investigateInfo.size() > 0 ){
		    	application.setInvestigateInfo(investigateInfo);
		    }
		    
		    List<ActiveCredit> activeCredit = getActiveCredit(flag, serialno, businessstage,Sqlca);
		    if(activeCredit != null && activeCredit.size() > 0 ){
		    	application.setActiveCredit(activeCredit);
		    }
		    	
		    // The history and applicant builders receive lstApplicationNumber, so their
		    // previous-application values refer to the serial found above.
		    List<RiskParameter> riskParameter = getRiskParameter(flag, serialno,Sqlca);
		    if(riskParameter != null && riskParameter.size() > 0 ){
		    	application.setRiskParameter(riskParameter);
		    }
		    
		    List<ApplicationHistory> applicationHistory = getApplicationHistory(flag, serialno,lstApplicationNumber,Sqlca);
		    if(applicationHistory != null && applicationHistory.size() > 0 ){
		    	application.setApplicationHistory(applicationHistory);
		    }
		    
		    List<Applicant> applicant = getApplicant(flag, serialno,lstApplicationNumber,Sqlca);
		    if(applicant != null && applicant.size() > 0){
		    	application.setApplicant(applicant);
		    }
		}catch(Exception e){
			e.printStackTrace();
		}
	    return application;
	}

	/**
	 * Builds the applicant profile rows from one of three SQL texts. dispSql reads
	 * apply_loan_info, customer_info and ind_info with inline code mappings. dspmSqlCarloan reads
	 * Business_Apply and Ind_Info, and dspmSqlCommon reads AheadWill_Info alone. Each text joins
	 * cl_info_p on the line ID for the partner limits. Every row becomes one ApplicationForm, and
	 * empty columns are skipped.
	 */
	public List<ApplicationForm> getApplicationForm(String flag,String serialno,
			String businessstage,Transaction Sqlca) {
		List<ApplicationForm> list = new ArrayList<ApplicationForm>();
		// Inline mappings: dspcCUSTOMERTYPE '020' becomes Employeetype '060', '01010' or '01020'
		// become '020', and anything else becomes '010'. Education U/M/D becomes 20/11/10.
		// Marriage S/M/D/R/W becomes 10/20/40/22/30, and any other value becomes null. Autreason
		// is fixed at '010' and Certtype at 'Ind01'.
		String dispSqlCarloan = "select  cl.ConsLimitAmount as ConsLimitAmount, cl.BussLimitAmount as BussLimitAmount, ai.PurposeType as PurposeType ,'' CreditcardInCarLoan,'' WorkProvinces, '' AddressID, '' HouseholdFrom,'' ProfessionCode,'' Register,'' Sharesituation, "
				+ "II.Certificateduedate as IDMaturity,( case when ci.dspcCUSTOMERTYPE = '020' then '060' when (ci.dspcCUSTOMERTYPE = '01010' or ci.dspcCUSTOMERTYPE = '01020') then '020' else '010' end ) as Employeetype,'' IndustryCode, "
				+ "'010' as Autreason,'' ResidencePlace, (case when ii.eduexperiencedspc = 'U' then '20' when ii.eduexperiencedspc = 'M' then '11' when ii.eduexperiencedspc ='D' then '10'  else '' end) as EduExperience,  "
				+ "'' as Accumulationfund, ii.localhouseflag as Localhouseflag, (case when ii.marriagedspc ='S' then '10' when ii.marriagedspc = 'M' then '20' when ii.marriagedspc = 'D' then '40' when ii.marriagedspc = 'R' then '22' when ii.marriagedspc = 'W' then '30' end)"
				+ " as Marriage,   '' as Register, '' as AddressID,'' as HouseholdFrom ,'' as WorkProvinces,  '' as FamilyProvinces,  "
				+ "ci.customername as Customername,  'Ind01' as Certtype, ci.certid as CertId,  ii.sex as Sex ,ai.lineid as PartnerName, ai.signaddress as ServiceCentre,"
				+ "ai.childflag,ai.FamilyStatus as Hosing, ai.PostTitle as JobInfo from apply_loan_info al, customer_info ci, ind_info ii,aheadwill_info ai ,cl_info_p cl ";
		String dispSql =dispSqlCarloan;
		// At callNode '001' the row is keyed by the apply_loan_info serial, with aheadwill_info
		// outer-joined. At other nodes it is keyed by the aheadwill_info serial through its
		// dspcrelativeserialno.
		if ("001".equals(callNode)){
			dispSql = dispSql+"where al.QUERYORG = cl.lineid and  al.serialno = ai.dspcrelativeserialno(+) and al.customerid = ci.customerid and al.customerid = ii.customerid and al.serialno = '"+serialno+"'";
		}else{
			dispSql = dispSql+"where al.QUERYORG = cl.lineid and ai.dspcrelativeserialno = al.serialno and al.customerid = ci.customerid  and al.customerid = ii.customerid   and ai.serialno = '"+serialno+"'";
		}
		
		String dspmSqlCarloan = " select cl.ConsLimitAmount as ConsLimitAmount, cl.BussLimitAmount as BussLimitAmount, ai.PurposeType as PurposeType ,  II.FullName as Customername,II.CertID  as CertId,II.CertType as  Certtype,II.Sex as Sex,II.Employeetype as Employeetype,II.CustomerLocation as ResidencePlace,BA.AuthorReason as Autreason,  "
				+ "  II.EduExperience as EduExperience,II.ProvidentFund as Accumulationfund,II.Localhouseflag as Localhouseflag,II.Marriage as Marriage,II.UnitKind as IndustryCode,II.Occupation as ProfessionCode,II.Enroll as Register,  "
				+ "  II.TakenCase as Sharesituation,II.AddressID as AddressID,II.HouseholdFrom as HouseholdFrom,II.WorkProvinces as WorkProvinces,II.FamilyProvinces as FamilyProvinces,II.Certificateduedate as IDMaturity,AI.CreditinstallmentFlag as CreditcardInCarLoan , ii.childflag, ii.familystatus as Hosing, BA.lineid as PartnerName, BA.signaddress as ServiceCentre, ai.PostTitle as JobInfo   "
				+ "  from  Business_Apply BA,Ind_Info II,AheadWill_Info AI,cl_info_p cl where ba.lineid =cl.lineid and  BA.CustomerID =II.CustomerID and BA.serialno = AI.serialno  and BA.SerialNo = '"+ serialno +"' ";
		String dspmSqlCommon = " select cl.ConsLimitAmount as ConsLimitAmount, cl.BussLimitAmount as BussLimitAmount, ai.PurposeType as PurposeType ,  AI.CustomerName as Customername,AI.CertID  as CertId,AI.CertType as  Certtype,AI.Sex as Sex,  "
				+ "AI.Employeetype  as Employeetype,AI.CustomerLocation as ResidencePlace,AI.AuthorReason as Autreason,  "
				+ "  AI.EduExperience as EduExperience,AI.ProvidentFund as Accumulationfund,AI.Localhouseflag as Localhouseflag,AI.Marriage as Marriage,AI.UnitKind as IndustryCode,AI.Occupation as ProfessionCode,AI.Enroll as Register,  "
				+ "  AI.TakenCase as Sharesituation,AI.AddressID as AddressID,AI.HouseholdFrom as HouseholdFrom ,AI.WorkProvinces as WorkProvinces,AI.FamilyProvinces as FamilyProvinces,"
				+ "AI.Certificateduedate as IDMaturity,AI.CreditinstallmentFlag as CreditcardInCarLoan,AI.lineid as PartnerName, AI.signaddress as ServiceCentre,"
				+ "AI.childflag,AI.FamilyStatus as Hosing, ai.PostTitle as JobInfo    "
				+ "  from  AheadWill_Info AI,cl_info_p cl where AI.SerialNo = '"+ serialno +"' and ai.lineid = cl.lineid ";
		   
		String dspmSql;
		// 'After' reads customer data from Business_Apply and Ind_Info. 'Before' and an empty
		// stage read it from AheadWill_Info alone.
		if ("After".equals(businessstage)){
			dspmSql = dspmSqlCarloan;
		}else{
			dspmSql = dspmSqlCommon;
		}
		
		ASResultSet resApplicationForm = null;
		try{
			if (flag != null){
				// Only 'DISP' and 'DSPM' run a query. Any other flag, or null, returns an empty
				// list.
				if(("DISP".equals(flag)&&(!"".equals(dispSql)))||("DSPM".equals(flag)&&(!"".equals(dspmSql)))){
					if("DISP".equals(flag)){
						// For 'DISP', an aheadwill_info record whose dspcrelativeserialno starts
						// with 'A' is read with dspmSql instead of dispSql.
						String queryOrgID = DataConvert.toString(Sqlca.getString("select ai.dspcrelativeserialno from aheadwill_info ai  where ai.serialno = '"+serialno+"'"));
						if(queryOrgID != null && !"".equals(queryOrgID)&&queryOrgID.startsWith("A")){
							resApplicationForm = Sqlca.getASResultSet(dspmSql);
						}else{
							resApplicationForm = Sqlca.getASResultSet(dispSql);
						}
	
					}else if("DSPM".equals(flag)){
						resApplicationForm = Sqlca.getASResultSet(dspmSql);
					}
					// Each row becomes one form, in query order. The JSON methods test only the
					// first form's employee type.
					while(resApplicationForm.next()){
						ApplicationForm applicationForm = new ApplicationForm();
						
						if(resApplicationForm.getString("Employeetype") != null && !"".equals(resApplicationForm.getString("Employeetype")) ){
							applicationForm.setEmployeetype(DataConvert.toString(resApplicationForm.getString("Employeetype")));
						}
						
						// Residence is normalised: '010' is kept, and any other non-empty code
						// becomes '020'.
						if(resApplicationForm.getString("ResidencePlace") != null && !"".equals(resApplicationForm.getString("ResidencePlace"))){
							if(resApplicationForm.getString("ResidencePlace").equals("010")){
								applicationForm.setResidencePlace("010");
							}else{
								applicationForm.setResidencePlace("020");
							}
						}
						
						if(resApplicationForm.getString("Autreason") != null && !"".equals(resApplicationForm.getString("Autreason"))){
							applicationForm.setAutreason(DataConvert.toString(resApplicationForm.getString("Autreason")));
						}
						
						if(resApplicationForm.getString("EduExperience") != null && !"".equals(resApplicationForm.getString("EduExperience"))){
							applicationForm.setEduExperience(DataConvert.toString(resApplicationForm.getString("EduExperience")));
						}
						
						if(resApplicationForm.getString("Accumulationfund") != null && !"".equals(resApplicationForm.getString("Accumulationfund"))){
							applicationForm.setAccumulationfund(DataConvert.toString(resApplicationForm.getString("Accumulationfund")));
						}
						
						if(resApplicationForm.getString("Localhouseflag") != null && !"".equals(resApplicationForm.getString("Localhouseflag")) ){
							applicationForm.setFLocalHouse(DataConvert.toString(resApplicationForm.getString("Localhouseflag")));
						}
						
						if(resApplicationForm.getString("Marriage") != null && !"".equals(resApplicationForm.getString("Marriage"))){
							applicationForm.setMarriage(DataConvert.toString(resApplicationForm.getString("Marriage")));
						}
						
						if(resApplicationForm.getString("IndustryCode") != null && !"".equals(resApplicationForm.getString("IndustryCode")) ){
							applicationForm.setIndustryCode(DataConvert.toString(resApplicationForm.getString("IndustryCode")));
						}
						
						if(resApplicationForm.getString("ProfessionCode") != null && !"".equals(resApplicationForm.getString("ProfessionCode")) ){
							applicationForm.setProfessionCode(DataConvert.toString(resApplicationForm.getString("ProfessionCode")));
						}
						
						if(resApplicationForm.getString("Register") != null && !"".equals(resApplicationForm.getString("Register")) ){
							applicationForm.setRegister(DataConvert.toString(resApplicationForm.getString("Register")));
						}
						if(resApplicationForm.getString("Sharesituation") != null && !"".equals(resApplicationForm.getString("Sharesituation")) ){
							applicationForm.setSharesituation(DataConvert.toString(resApplicationForm.getString("Sharesituation")));
						}
						if(resApplicationForm.getString("AddressID") != null && !"".equals(resApplicationForm.getString("AddressID")) ){
							applicationForm.setAddressID(DataConvert.toString(resApplicationForm.getString("AddressID")));
						}

						if(resApplicationForm.getString("HouseholdFrom") != null && !"".equals(resApplicationForm.getString("HouseholdFrom")) ){
							applicationForm.setHouseholdFrom(DataConvert.toString(resApplicationForm.getString("HouseholdFrom")));
						}
						if(resApplicationForm.getString("WorkProvinces") != null && !"".equals(resApplicationForm.getString("WorkProvinces")) ){
							applicationForm.setWorkProvinces(DataConvert.toString(resApplicationForm.getString("WorkProvinces")));
						}
						if(resApplicationForm.getString("FamilyProvinces") != null && !"".equals(resApplicationForm.getString("FamilyProvinces")) ){
							applicationForm.setFamilyProvinces(DataConvert.toString(resApplicationForm.getString("FamilyProvinces")));
						}
						if(resApplicationForm.getString("Customername") != null && !"".equals(resApplicationForm.getString("Customername")) ){
							applicationForm.setCustomername(DataConvert.toString(resApplicationForm.getString("Customername")));
						}
						if(resApplicationForm.getString("Certtype") != null && !"".equals(resApplicationForm.getString("Certtype")) ){
							applicationForm.setCerttype(DataConvert.toString(resApplicationForm.getString("Certtype")));
						}
						if(resApplicationForm.getString("CertId") != null && !"".equals(resApplicationForm.getString("CertId")) ){
							applicationForm.setCertId(DataConvert.toString(resApplicationForm.getString("CertId")));
							//若果证件号码为18位则取性别位，证件号码第17位数字为性别标识，奇数为1（男），偶数为2（女）
							if(resApplicationForm.getString("CertId").length() == 18){
								// substring(16,17) is the 17th character. A non-digit there, such
								// as 'X', makes parseInt throw; the catch below then ends the
								// loop, and the method returns the rows built so far.
								int sexNumber = Integer.parseInt(resApplicationForm.getString("CertId").substring(16,17));
								if(sexNumber%2 == 0){
									applicationForm.setSex("2");//性别
								}else{
									applicationForm.setSex("1");//性别
								}
							}
						}
						if(resApplicationForm.getString("IDMaturity") != null && !"".equals(resApplicationForm.getString("IDMaturity")) ){
							applicationForm.setIDMaturity(DataConvert.toString(resApplicationForm.getString("IDMaturity")));
						}
						
						// This runs after the ID-based rule, so a non-empty Sex column replaces
						// the sex derived from the certificate number.
						if(resApplicationForm.getString("Sex") != null && !"".equals(resApplicationForm.getString("Sex")) ){
							applicationForm.setSex(DataConvert.toString(resApplicationForm.getString("Sex")));//性别
						}
						if(resApplicationForm.getString("CreditcardInCarLoan") != null && !"".equals(resApplicationForm.getString("CreditcardInCarLoan")) ){
							applicationForm.setCreditcardInCarLoan(DataConvert.toString(resApplicationForm.getString("CreditcardInCarLoan")));
						}
						
						if(resApplicationForm.getString("PartnerName") != null && !"".equals(resApplicationForm.getString("PartnerName")) ){
							applicationForm.setPartnerName(DataConvert.toString(resApplicationForm.getString("PartnerName")));
						}
						if(resApplicationForm.getString("ServiceCentre") != null && !"".equals(resApplicationForm.getString("ServiceCentre")) ){
							applicationForm.setServiceCentre(DataConvert.toString(resApplicationForm.getString("ServiceCentre")));
						}
						if(resApplicationForm.getString("childflag") != null && !"".equals(resApplicationForm.getString("childflag")) ){
							applicationForm.setChild(DataConvert.toString(resApplicationForm.getString("childflag")));//是否育有子女
						}
						if(resApplicationForm.getString("Hosing") != null && !"".equals(resApplicationForm.getString("Hosing")) ){
							applicationForm.setHosing(DataConvert.toString(resApplicationForm.getString("Hosing")));
						}
						
						// The partner limit follows the purpose type: '010' uses ConsLimitAmount,
						// '020' uses BussLimitAmount, and any other purpose leaves it unset.
						String purposetype = DataConvert.toString(resApplicationForm.getString("PurposeType"));
						if("010".equals(purposetype)){
							applicationForm.setPartnerLine(DataConvert.toDouble(resApplicationForm.getString("ConsLimitAmount")));//合作方主体额度信息
						}else if("020".equals(purposetype)){
							applicationForm.setPartnerLine(DataConvert.toDouble(resApplicationForm.getString("BussLimitAmount")));//合作方主体额度信息
						}
						if(resApplicationForm.getString("JobInfo") != null && !"".equals(resApplicationForm.getString("JobInfo"))){
							applicationForm.setJobInfo(DataConvert.toString(resApplicationForm.getString("JobInfo")));//JobInfo岗位信息	
							System.out.println("========getApplicationForm():新天眼增加字段,serialno=["+serialno+"],JobInfo=["+resApplicationForm.getString("JobInfo")+"]");
						}
						list.add(applicationForm);
					}
				}
			}
		
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(resApplicationForm != null){//关闭结果集和声明
				try{
					resApplicationForm.close();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		return list;
	}
	
	/**
	 * Builds the simplified amount rows. 'DSPM' reads loan_amount_info by applyserialno. 'DISP'
	 * reads ind_info plus summed policy amounts, unless the related dspc serial starts with 'A',
	 * in which case it uses the 'DSPM' text. Each row also receives the house list and the product
	 * risk score list.
	 */
	public List<SimpleAmtCalcInfo> getSimpleAmtCalcInfo(String flag,String serialno,
			String businessstage,Transaction Sqlca) {
		List<SimpleAmtCalcInfo> list = new ArrayList<SimpleAmtCalcInfo>();
		
		// EducationEx and EduDegree map U/M/D to '01'/'02'/'03' and anything else to empty.
		// Insurancefee is the sum of yearamt over policies grouped by object. The outer join means
		// a serial without policies still returns a row, with a null fee.
		String dispSql = "select '' as PrimaryProduct,'' as Loanterm,ii.Graduateyear as Graduatetime,"
				+ "(case when ii.eduexperiencedspc = 'U' then '01' when ii.eduexperiencedspc = 'M' then '02' when ii.eduexperiencedspc ='D' then '03'  else '' end) as EducationEx,"
				+ "(case when ii.edudegreedspc = 'U' then '01' when ii.edudegreedspc = 'M' then '02' when ii.edudegreedspc ='D' then '03'  else '' end) as EduDegree,"
				+ "ii.corpgjjaccount as IncomeSource,ii.gjjmonthlypayment as MonthIncome,ii.CarLoanPayments as OriginalPayment,"
				+ "pi.Insurancefee as Insurancefee,'' as Accumulationfund,"
				+ "ii.occupationdspc as Gwylevel,'' as OriginalLoanAMT "
				+ "from apply_loan_info al,customer_info ci,ind_info ii,"
				+ "(select sum(yearamt) as Insurancefee,objectno from  policy_info  group by objectno) pi "
				+ "where al.customerid = ci.customerid and al.customerid = ii.customerid and al.serialno = pi.objectno(+) "
				+ "and al.serialno = '"+ serialno +"' ";
		
		String dspmSql = " select  PrimaryProduct as  PrimaryProduct, LoanTerm as Loanterm,IncomeSource as IncomeSource,"
				+ "MonthlyTurnover as MonthIncome, shipLevel as Gwylevel,Preloanamt as OriginalLoanAMT,"
				+ "Education as EducationEx,Edudegree  as EduDegree,MonthlyRepayamt as OriginalPayment,"
				+ "Totalinsurancefee as Insurancefee,Issixmonthpayfund as Accumulationfund,"
				+ "     GraduateDate as Graduatetime "
				+ "    from  loan_amount_info where applyserialno ='"+serialno+"'   ";
		
		ASResultSet resSimpleAmtCalcInfo = null;
		try{
			if (flag != null){
				if(("DISP".equals(flag)&&(!"".equals(dispSql)))||("DSPM".equals(flag)&&(!"".equals(dspmSql)))){
					// Same routing as getApplicationForm: a 'DISP' record related to an 'A' serial
					// is read with the 'DSPM' text.
					if("DISP".equals(flag)){
						String queryOrgID = DataConvert.toString(Sqlca.getString("select ai.dspcrelativeserialno from aheadwill_info ai  where ai.serialno = '"+serialno+"'"));
						if(queryOrgID != null && !"".equals(queryOrgID)&&queryOrgID.startsWith("A")){
							resSimpleAmtCalcInfo = Sqlca.getASResultSet(dspmSql);
						}else{
							resSimpleAmtCalcInfo = Sqlca.getASResultSet(dispSql);
						}
					}else if("DSPM".equals(flag)){
						resSimpleAmtCalcInfo = Sqlca.getASResultSet(dspmSql);
					}
					
					while(resSimpleAmtCalcInfo.next()){
						SimpleAmtCalcInfo simpleAmtCalcInfo = new SimpleAmtCalcInfo();
						
						if(resSimpleAmtCalcInfo.getString("PrimaryProduct") != null && !"".equals(resSimpleAmtCalcInfo.getString("PrimaryProduct")) ){
							simpleAmtCalcInfo.setPrimaryProduct(DataConvert.toString(resSimpleAmtCalcInfo.getString("PrimaryProduct")));
						}
						
						if(resSimpleAmtCalcInfo.getString("LoanTerm") != null && !"".equals(resSimpleAmtCalcInfo.getString("LoanTerm"))   ){
							simpleAmtCalcInfo.setLoanterm(DataConvert.toString(resSimpleAmtCalcInfo.getString("LoanTerm")));
						}
						
						if(resSimpleAmtCalcInfo.getString("Graduatetime") != null && !"".equals(resSimpleAmtCalcInfo.getString("Graduatetime"))){
							simpleAmtCalcInfo.setGraduatetime(DataConvert.toString(resSimpleAmtCalcInfo.getString("Graduatetime")));
						}
						
						if(resSimpleAmtCalcInfo.getString("EducationEx") != null && !"".equals(resSimpleAmtCalcInfo.getString("EducationEx"))){
							simpleAmtCalcInfo.setEducationEx(DataConvert.toString(resSimpleAmtCalcInfo.getString("EducationEx")));
						}
						
						if(resSimpleAmtCalcInfo.getString("EduDegree") != null && !"".equals(resSimpleAmtCalcInfo.getString("EduDegree")) ){
							simpleAmtCalcInfo.setEduDegree(DataConvert.toString(resSimpleAmtCalcInfo.getString("EduDegree")));
						}
						
						// Income source, income, payment, fee and original loan amount also skip
						// the literal '0'. A zero value stays unset instead of being sent as 0.0.
						if(resSimpleAmtCalcInfo.getString("IncomeSource") != null && !"".equals(resSimpleAmtCalcInfo.getString("IncomeSource")) && !"0".equals(resSimpleAmtCalcInfo.getString("IncomeSource"))){
							simpleAmtCalcInfo.setIncomeSource(DataConvert.toString(resSimpleAmtCalcInfo.getString("IncomeSource")));
						}
						
						if(resSimpleAmtCalcInfo.getString("MonthIncome") != null && !"".equals(resSimpleAmtCalcInfo.getString("MonthIncome")) && !"0".equals(resSimpleAmtCalcInfo.getString("MonthIncome"))){
							simpleAmtCalcInfo.setMonthIncome(DataConvert.toDouble(resSimpleAmtCalcInfo.getString("MonthIncome")));
						}
						
						if(resSimpleAmtCalcInfo.getString("OriginalPayment") != null && !"".equals(resSimpleAmtCalcInfo.getString("OriginalPayment")) && !"0".equals(resSimpleAmtCalcInfo.getString("OriginalPayment"))){
							simpleAmtCalcInfo.setOriginalPayment(DataConvert.toDouble(resSimpleAmtCalcInfo.getString("OriginalPayment")));
						}
	
						if(resSimpleAmtCalcInfo.getString("Insurancefee") != null && !"".equals(resSimpleAmtCalcInfo.getString("Insurancefee")) && !"0".equals(resSimpleAmtCalcInfo.getString("Insurancefee"))){
							simpleAmtCalcInfo.setInsurancefee(DataConvert.toDouble(resSimpleAmtCalcInfo.getString("Insurancefee")));
						}
						
						if(resSimpleAmtCalcInfo.getString("Accumulationfund") != null && !"".equals(resSimpleAmtCalcInfo.getString("Accumulationfund")) ){
							simpleAmtCalcInfo.setAccumulationfund(DataConvert.toString(resSimpleAmtCalcInfo.getString("Accumulationfund")));
						}
						
						if(resSimpleAmtCalcInfo.getString("Gwylevel") != null && !"".equals(resSimpleAmtCalcInfo.getString("Gwylevel"))  ){
							simpleAmtCalcInfo.setGwylevel(DataConvert.toString(resSimpleAmtCalcInfo.getString("Gwylevel")));
						}
						
						if(resSimpleAmtCalcInfo.getString("OriginalLoanAMT") != null && !"".equals(resSimpleAmtCalcInfo.getString("OriginalLoanAMT")) && !"0".equals(resSimpleAmtCalcInfo.getString("OriginalLoanAMT"))){
							simpleAmtCalcInfo.setOriginalLoanAMT(DataConvert.toDouble(resSimpleAmtCalcInfo.getString("OriginalLoanAMT")));
						}
						// Fetched again for every row with the same serial, so every row carries
						// identical house and risk score lists.
						List<SimpleAmtCalcPtyInfo> simpleAmtCalcPtyInfo = getSimpleAmtCalcPtyInfo(flag, serialno,Sqlca);
					    if(simpleAmtCalcPtyInfo != null && simpleAmtCalcPtyInfo.size() > 0 ){
					    	simpleAmtCalcInfo.setSimpleAmtCalcPtyInfo(simpleAmtCalcPtyInfo);
					    }
					    
					    List<SimpleAmtCalcRskScore> simpleAmtCalcRskScore = getSimpleAmtCalcRskScore(flag, serialno,Sqlca);
					    if(simpleAmtCalcRskScore != null && simpleAmtCalcRskScore.size() > 0 ){
					    	simpleAmtCalcInfo.setSimpleAmtCalcRskScore(simpleAmtCalcRskScore);
					    }
						list.add(simpleAmtCalcInfo);
					}
				}
			}
		
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(resSimpleAmtCalcInfo != null){//关闭结果集和声明
				try{
					resSimpleAmtCalcInfo.close();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		return list;
	}

	// 取SimpleAmtCalcPtyInfo表 多条
	public List<SimpleAmtCalcPtyInfo> getSimpleAmtCalcPtyInfo(String flag,String serialno,Transaction Sqlca) {
		List<SimpleAmtCalcPtyInfo> list = new ArrayList<SimpleAmtCalcPtyInfo>();
		
		String dispSql = "";
		String dspmSql = " select  Householdvalue as Housevalue,HouseAddress as Houseaddress, Householdvalue2 as Housevalue2,HouseAddress2 as Houseaddress2  "
				+ "from   loan_amount_info where applyserialno ='"+serialno+"' "
				+ "   ";
		
		ASResultSet resSimpleAmtCalcPtyInfo = null;
		try{
			if (flag != null){
				if(("DISP".equals(flag)&&(!"".equals(dispSql)))||("DSPM".equals(flag)&&(!"".equals(dspmSql)))){
					if("DISP".equals(flag)){
						resSimpleAmtCalcPtyInfo = Sqlca.getASResultSet(dispSql);
					}else if("DSPM".equals(flag)){
						resSimpleAmtCalcPtyInfo = Sqlca.getASResultSet(dspmSql);
					}
					while(resSimpleAmtCalcPtyInfo.next()){
						// A pair is used only when both its value and its address are non-null.
						// Empty strings are then skipped field by field, and the entry is kept
						// unless the DTO reports an empty address or value.
						if(resSimpleAmtCalcPtyInfo.getString("Housevalue") != null && resSimpleAmtCalcPtyInfo.getString("Houseaddress") != null){
							SimpleAmtCalcPtyInfo simpleAmtCalcPtyInfo = new SimpleAmtCalcPtyInfo();
							
							if(!"".equals(resSimpleAmtCalcPtyInfo.getString("Housevalue"))){
								simpleAmtCalcPtyInfo.setHousevalue(DataConvert.toString(resSimpleAmtCalcPtyInfo.getString("Housevalue")));
							}
							
							if(!"".equals(resSimpleAmtCalcPtyInfo.getString("Houseaddress"))){
								simpleAmtCalcPtyInfo.setHouseaddress((resSimpleAmtCalcPtyInfo.getString("Houseaddress")));
							}
							if(!"".equals(simpleAmtCalcPtyInfo.getHouseaddress()) && !"".equals(simpleAmtCalcPtyInfo.getHousevalue())){
								list.add(simpleAmtCalcPtyInfo);
							}
						}
						
						// The second pair is handled independently, so one row with both pairs
						// filled gives two entries, for example two houses listed on one amount
						// record.
						if(resSimpleAmtCalcPtyInfo.getString("Housevalue2") != null && resSimpleAmtCalcPtyInfo.getString("Houseaddress2") != null){
							SimpleAmtCalcPtyInfo simpleAmtCalcPtyInfo = new SimpleAmtCalcPtyInfo();
							
							if(resSimpleAmtCalcPtyInfo.getString("Housevalue2") != null && !"".equals(resSimpleAmtCalcPtyInfo.getString("Housevalue2"))){
								simpleAmtCalcPtyInfo.setHousevalue(DataConvert.toString(resSimpleAmtCalcPtyInfo.getString("Housevalue2")));
							}
							
							if(resSimpleAmtCalcPtyInfo.getString("Houseaddress2") != null && !"".equals(resSimpleAmtCalcPtyInfo.getString("Houseaddress2"))){
								simpleAmtCalcPtyInfo.setHouseaddress((resSimpleAmtCalcPtyInfo.getString("Houseaddress2")));
							}
							
							if(!"".equals(simpleAmtCalcPtyInfo.getHouseaddress()) && !"".equals(simpleAmtCalcPtyInfo.getHousevalue())){
								list.add(simpleAmtCalcPtyInfo);
							}
						}
					}
				}
			}
		
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(resSimpleAmtCalcPtyInfo != null){//关闭结果集和声明
				try{
					resSimpleAmtCalcPtyInfo.close();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		return list;
	}
	
	// 取SimpleAmtCalcRskScore表 多条
	public List<SimpleAmtCalcRskScore> getSimpleAmtCalcRskScore(String flag,String serialno,Transaction Sqlca) {
		List<SimpleAmtCalcRskScore> list = new ArrayList<SimpleAmtCalcRskScore>();
		
		String dispSql = "";
		String dspmSql = "select productcode    as Productid, "+
						"riskscorelevel as RiskScoreLevel, "+
						"NEWRISKLEVEL   as newRiskLevel " +
						" from productselected p, decisionresponse d "+
						" where d.serialno = p.decisionresponseserialno "+
						"and d.enginenode = '003'  " +
						"and d.isrecent = '1'   "+
						"and p.applyserialno = '"+ serialno +"' "+
						" and entryflag = '1'   "+
						"group by productcode, riskscorelevel, NEWRISKLEVEL";

		ASResultSet resSimpleAmtCalcRskScore = null;
		try{
			if (flag != null){
				if(("DISP".equals(flag)&&(!"".equals(dispSql)))|| ("DSPM".equals(flag)&&(!"".equals(dspmSql)))){
					if("DISP".equals(flag)){
						resSimpleAmtCalcRskScore = Sqlca.getASResultSet(dispSql);
					}else if("DSPM".equals(flag)){
						resSimpleAmtCalcRskScore = Sqlca.getASResultSet(dspmSql);
					}
					while(resSimpleAmtCalcRskScore.next()){

						SimpleAmtCalcRskScore simpleAmtCalcRskScore = new SimpleAmtCalcRskScore();
						
						if(resSimpleAmtCalcRskScore.getString("Productid") != null && !"".equals(resSimpleAmtCalcRskScore.getString("Productid"))){
							simpleAmtCalcRskScore.setProductid(DataConvert.toString(resSimpleAmtCalcRskScore.getString("Productid")));
						}
						if(resSimpleAmtCalcRskScore.getString("RiskScoreLevel") != null && !"".equals(resSimpleAmtCalcRskScore.getString("RiskScoreLevel"))){
							simpleAmtCalcRskScore.setRiskScoreLevel(DataConvert.toString(resSimpleAmtCalcRskScore.getString("RiskScoreLevel")));
						}
						
						if(resSimpleAmtCalcRskScore.getString("newRiskLevel") != null && !"".equals(resSimpleAmtCalcRskScore.getString("newRiskLevel"))){
							simpleAmtCalcRskScore.setNewRiskLevel(DataConvert.toString(resSimpleAmtCalcRskScore.getString("newRiskLevel")));
						}
						
						// Entries whose product ID or risk score level reads as empty are dropped.
						if(!"".equals(simpleAmtCalcRskScore.getProductid()) && !"".equals(simpleAmtCalcRskScore.getRiskScoreLevel())){
							list.add(simpleAmtCalcRskScore);
						}
					}
						
				}
			}
		
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(resSimpleAmtCalcRskScore != null){//关闭结果集和声明
				try{
					resSimpleAmtCalcRskScore.close();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		return list;
	}
	
	/**
	 * Builds the full amount rows. The business type is re-read from the stage table only when no
	 * '030' flow opinion exists; otherwise it stays '1010180'. The type chooses the source table
	 * and which column carries data. Policy premiums are split by age, and an empty result for
	 * types '1010110' and '1010080' still yields one default entry. twoApplyHandler then adds the
	 * previous application's amounts.
	 */
	public List<AmtCalcInfo> getAmtCalcInfo(String flag,String serialno,
			String businessstage,Transaction Sqlca) {
		List<AmtCalcInfo> list = new ArrayList<AmtCalcInfo>();
		
		// dispSql links the apply to its referring sale manager through user_information.referrer.
		// Education codes U/M/D map to '01'/'02'/'03'.
		String dispSql = "select '' as LoanIssAgency,'' as OriginalPayment,'' as Insurancefee,"
				+ "ii.corpgjjaccount as IncomeSource,ii.gjjmonthlypayment as MonthIncome,ii.occupationdspc as Gwylevel,"
				+ "'' as OriginalLoanAMT,"                  
				+ "(case  when ii.eduexperiencedspc = 'U' then '01' when ii.eduexperiencedspc = 'M' then '02' when ii.eduexperiencedspc = 'D' then '03' else '' end) as EducationEx,"
				+ "(case  when ii.edudegreedspc = 'U' then '01' when ii.edudegreedspc = 'M' then '02' when ii.edudegreedspc = 'D' then '03' else '' end) as  EduDegree,"
				+ "ii.Graduateyear as Graduatetime,"
				+ "sm.SERIALNO as SerialNo,al.orgid as Orgid "
				+ "  from apply_loan_info al,user_information ui, ind_info ii,sale_manager_dspc sm where al.customerid =  ii.customerid and al.userid = ui.id and ui.referrer = sm.UUID and al.serialno = '"+serialno+"'"; 
		
		ASResultSet resAmtCalcInfo = null;
		try{
			// Counts opinions with PhaseChoice '030' on the latest flow_task serial for this
			// CBCreditApply object. The string '0' means none. Any other count keeps the default
			// type and therefore the highanalyst_info text below.
			String flowopinioncount = DataConvert.toString(Sqlca.getString(" select count(*) from FLOW_OPINION fo  where  fo.serialno=(select max(ft.serialno)  from flow_task ft where  ft.objectno = '" + serialno + "' and ft.objecttype = 'CBCreditApply') "
					+ " and PhaseChoice='030' "));
			// Default business type, replaced only when the opinion count is '0'.
			String businesstype = "1010180";
			if ("After".equals(businessstage)){
				if("0".equals(flowopinioncount)){
					businesstype = DataConvert.toString(Sqlca.getString(" select BusinessType from Business_Apply where SerialNo='"+serialno+"' "));
				}
				DataConvert.toString(Sqlca.getString(" select SaleteamID from Business_Apply BA where SerialNo='"+serialno+"' "));
				DataConvert.toString(Sqlca.getString(" select OperateorgID from Business_Apply BA where SerialNo='"+serialno+"' "));
			}else{
				if("0".equals(flowopinioncount)){
					businesstype = DataConvert.toString(Sqlca.getString(" select BusinessType from aheadwill_info where SerialNo='"+serialno+"' "));
				}
				DataConvert.toString(Sqlca.getString(" select SaleteamID from aheadwill_info  where SerialNo='"+serialno+"' "));
				DataConvert.toString(Sqlca.getString(" select OperateorgID from aheadwill_info  where SerialNo='"+serialno+"' "));
			}

			// One query per business type. Each returns the same eleven aliased columns, with only
			// the relevant ones filled: '1010010' income, '1010110' car repayment and bank,
			// '1010080' summed tolsum, '1010130' ship level, '1010190' original loan amount,
			// '1010140' education. Example: count '2' keeps '1010180' and reads highanalyst_info,
			// while count '0' with a looked-up type of '1010180' falls through to analyst_info.
			String dspmSql;
			if("1010010".equals(businesstype)){
				dspmSql =" select  IncomeSource as IncomeSource,MonthIncome as MonthIncome, '' as LoanIssAgency, '' as  OriginalPayment,'' as Insurancefee,'' as Gwylevel,'' as OriginalLoanAMT,'' as EducationEx,''  as EduDegree,     '' as Graduatetime,'' as Graduateyear      from  product_income  where objectno ='"+serialno+"'  and ObjectType='CBCreditApply'  ";
			}else if("1010110".equals(businesstype)){
				dspmSql = " select  '' as IncomeSource,'' as MonthIncome,LoanBank as LoanIssAgency, Monthrepayamount as  OriginalPayment,'' as Insurancefee,'' as Gwylevel,'' as OriginalLoanAMT,'' as EducationEx,''  as EduDegree,     '' as Graduatetime,'' as Graduateyear     from carloan_info where ObjectNo = '"+serialno+"' and ObjectType = 'CBCreditApply'  and carloanflag = '1'"; 
			}else if("1010080".equals(businesstype)){
				dspmSql = " select  '' as IncomeSource,'' as MonthIncome,'' as LoanIssAgency, '' as  OriginalPayment, sum(tolsum) as Insurancefee,'' as Gwylevel,'' as OriginalLoanAMT,'' as EducationEx,''  as EduDegree,     '' as Graduatetime,'' as Graduateyear     from policy_info where ObjectNo = '"+serialno+"' and ObjectType = 'CBCreditApply' and policyflag = '1'";
			}else if("1010130".equals(businesstype)){
				dspmSql = " select  '' as IncomeSource,'' as MonthIncome,'' as LoanIssAgency, '' as  OriginalPayment, '' as Insurancefee,ShipLevel as Gwylevel,'' as OriginalLoanAMT,'' as EducationEx,''  as EduDegree,     '' as Graduatetime ,'' as Graduateyear     from product_income where ObjectNo = '"+serialno+"' and ObjectType = 'CBCreditApply'   ";
			}else if("1010190".equals(businesstype)){
				dspmSql = " select  '' as IncomeSource,'' as MonthIncome,'' as LoanIssAgency, '' as  OriginalPayment, '' as Insurancefee,'' as Gwylevel,OriginalLoanAmount as OriginalLoanAMT,'' as EducationEx,''  as EduDegree,     '' as Graduatetime,'' as Graduateyear     from product_income where ObjectNo = '"+serialno+"' and ObjectType = 'CBCreditApply'   ";
			}else if("1010140".equals(businesstype)){
				// Education for '1010140' comes from ind_info through Business_Apply after the
				// 'After' stage, or directly from aheadwill_info before it.
				if("After".equals(businessstage)){
					dspmSql = " select  '' as IncomeSource,'' as MonthIncome,'' as LoanIssAgency, '' as  OriginalPayment, '' as Insurancefee,'' as Gwylevel,'' as OriginalLoanAMT,ii.EducationEx as EducationEx,ii.EduDegree  as EduDegree,     ii.GraduateTime as Graduatetime,'' as Graduateyear      from business_apply ba,ind_info ii  where  ba.customerid = ii.customerid and   ba.serialno = '"+serialno+"'  ";
				}else{
					dspmSql = " select  '' as IncomeSource,'' as MonthIncome,'' as LoanIssAgency, '' as  OriginalPayment, '' as Insurancefee,'' as Gwylevel,'' as OriginalLoanAMT,EducationEx as EducationEx,EduDegree  as EduDegree,     GraduateTime as Graduatetime,'' as Graduateyear      from aheadwill_info where serialno = '"+serialno+"'  ";
				}
			}else if("1010180".equals(businesstype) && !"0".equals(flowopinioncount)){
				dspmSql = " select  '' as IncomeSource,'' as MonthIncome,'' as LoanIssAgency, '' as  OriginalPayment, '' as Insurancefee,'' as Gwylevel,'' as OriginalLoanAMT,'' as EducationEx,''  as EduDegree,     '' as Graduatetime,'' as Graduateyear      from highanalyst_info where ObjectNo = '"+serialno+"' and ObjectType = 'CBCreditApply'   ";
			}
			else{
				dspmSql = " select  '' as IncomeSource,'' as MonthIncome,'' as LoanIssAgency, '' as  OriginalPayment, '' as Insurancefee,'' as Gwylevel,'' as OriginalLoanAMT,'' as EducationEx,''  as EduDegree,     '' as Graduatetime,'' as Graduateyear      from analyst_info where ObjectNo = '"+serialno+"' and ObjectType = 'CBCreditApply'   ";
			}
		
			if (flag != null){
				if(("DISP".equals(flag)&&(!"".equals(dispSql)))||("DSPM".equals(flag)&&(!"".equals(dspmSql)))){
					if("DISP".equals(flag)){
						String queryOrgID = DataConvert.toString(Sqlca.getString("select ai.dspcrelativeserialno from aheadwill_info ai  where ai.serialno = '"+serialno+"'"));
						// 'DISP' uses the 'DSPM' text when the related dspc serial starts with
						// 'A', as in the other builders.
						if(queryOrgID != null && !"".equals(queryOrgID)&&queryOrgID.startsWith("A")){
							resAmtCalcInfo = Sqlca.getASResultSet(dspmSql);
						}else{
							resAmtCalcInfo = Sqlca.getASResultSet(dispSql);
						}
					}else if("DSPM".equals(flag)){
						resAmtCalcInfo = Sqlca.getASResultSet(dspmSql);
					}
					// Remains null only when the query returned no rows. The fallback after the
					// loop depends on this.
					AmtCalcInfo amtCalcInfo = null;
					while(resAmtCalcInfo.next()){
						amtCalcInfo = new AmtCalcInfo();
						// For '1010110', the repayment defaults to 0.0, so a row with an empty
						// payment still sends zero.
						if("1010110".equals(businesstype)){
							amtCalcInfo.setOriginalPayment(0.0);
						}
						
						// For '1010080', the sum() query without GROUP BY returns exactly one row
						// even when no policy matches, with a null sum. These zero presets are
						// therefore what reaches the payload in that case.
						if("1010080".equals(businesstype)){
							amtCalcInfo.setInsurancefee(0.0);
							amtCalcInfo.setInsurancefee(0.0);
							amtCalcInfo.setAnnuityBtw2T3(0.0);
							amtCalcInfo.setAnnuityBtw3T4(0.0);
							amtCalcInfo.setAnnuityBtw4T5(0.0);
							amtCalcInfo.setAnnuityBtw5T6(0.0);
							amtCalcInfo.setAnnuityGrt6(0.0);
						}
						if(resAmtCalcInfo.getString("IncomeSource") != null && !"".equals(resAmtCalcInfo.getString("IncomeSource"))){
							amtCalcInfo.setIncomeSource(DataConvert.toString(resAmtCalcInfo.getString("IncomeSource")));
						}
						
						if(resAmtCalcInfo.getString("MonthIncome") != null && !"".equals(resAmtCalcInfo.getString("MonthIncome"))){
							amtCalcInfo.setMonthIncome(DataConvert.toDouble(resAmtCalcInfo.getString("MonthIncome")));
						}
						
						if(resAmtCalcInfo.getString("Gwylevel") != null  && !"".equals(resAmtCalcInfo.getString("Gwylevel"))){
							amtCalcInfo.setGwylevel(DataConvert.toString(resAmtCalcInfo.getString("Gwylevel")));
						}
						
						if(resAmtCalcInfo.getString("LoanIssAgency") != null  && !"".equals(resAmtCalcInfo.getString("LoanIssAgency"))){
							amtCalcInfo.setLoanIssAgency(DataConvert.toString(resAmtCalcInfo.getString("LoanIssAgency")));
						}
						
						if(resAmtCalcInfo.getString("OriginalPayment") != null  && !"".equals(resAmtCalcInfo.getString("OriginalPayment"))){
							amtCalcInfo.setOriginalPayment(DataConvert.toDouble(resAmtCalcInfo.getString("OriginalPayment")));
						}
						if(resAmtCalcInfo.getString("Insurancefee") != null  && !"".equals(resAmtCalcInfo.getString("Insurancefee"))){
							// Only the '1010080' query fills Insurancefee, so the age buckets
							// below are computed only for that type and only when the sum is
							// non-null.
							amtCalcInfo.setInsurancefee(DataConvert.toDouble(resAmtCalcInfo.getString("Insurancefee")));

							// 按policy_info生效日期分段统计已缴保费：2-3年、3-4年、4-5年、5-6年、6年以上
							String 效期分类二 =DataConvert.toString(Sqlca.getString(" select sum(pi.yearamt) from policy_info pi where  ObjectNo = '"+serialno+"'  and ObjectType = 'CBCreditApply' and   months_between(sysdate, to_date(pi.effectdate, 'yyyy/mm/dd'))/12 >=2 and  months_between(sysdate, to_date(pi.effectdate, 'yyyy/mm/dd'))/12 <3 and policyflag = '1'"));
							if(效期分类二!=null && !"".equals(效期分类二)){
								amtCalcInfo.setAnnuityBtw2T3(DataConvert.toDouble(效期分类二));
							}else{
								amtCalcInfo.setAnnuityBtw2T3(0.0);
							}
							String 效期分类三 =DataConvert.toString(Sqlca.getString(" select sum(pi.yearamt) from policy_info pi where  ObjectNo = '"+serialno+"'  and ObjectType = 'CBCreditApply' and   months_between(sysdate, to_date(pi.effectdate, 'yyyy/mm/dd'))/12 >=3 and  months_between(sysdate, to_date(pi.effectdate, 'yyyy/mm/dd'))/12 <4 and policyflag = '1'"));
							if(效期分类三!=null && !"".equals(效期分类三)){
								amtCalcInfo.setAnnuityBtw3T4(DataConvert.toDouble(效期分类三));
							}else{
								amtCalcInfo.setAnnuityBtw3T4(0.0);
							}
							String 效期分类四 =DataConvert.toString(Sqlca.getString(" select sum(pi.yearamt) from policy_info pi where  ObjectNo = '"+serialno+"'  and ObjectType = 'CBCreditApply' and   months_between(sysdate, to_date(pi.effectdate, 'yyyy/mm/dd'))/12 >=4 and  months_between(sysdate, to_date(pi.effectdate, 'yyyy/mm/dd'))/12 <5 and policyflag = '1'"));
							if(效期分类四!=null && !"".equals(效期分类四)){
								amtCalcInfo.setAnnuityBtw4T5(DataConvert.toDouble(效期分类四));
							}else{
								amtCalcInfo.setAnnuityBtw4T5(0.0);
							}
							String 效期分类五 =DataConvert.toString(Sqlca.getString(" select sum(pi.yearamt) from policy_info pi where  ObjectNo = '"+serialno+"'  and ObjectType = 'CBCreditApply' and   months_between(sysdate, to_date(pi.effectdate, 'yyyy/mm/dd'))/12 >=5 and  months_between(sysdate, to_date(pi.effectdate, 'yyyy/mm/dd'))/12 <6 and policyflag = '1'"));
							if(效期分类五!=null && !"".equals(效期分类五)){
								amtCalcInfo.setAnnuityBtw5T6(DataConvert.toDouble(效期分类五));
							}else{
								amtCalcInfo.setAnnuityBtw5T6(0.0);
							}
							// The last bucket has no upper bound, so every policy aged six years
							// or more is counted here.
							String 效期分类六 =DataConvert.toString(Sqlca.getString(" select sum(pi.yearamt) from policy_info pi where  ObjectNo = '"+serialno+"'  and ObjectType = 'CBCreditApply' and   months_between(sysdate, to_date(pi.effectdate, 'yyyy/mm/dd'))/12 >=6  and policyflag = '1'"));
							if(效期分类六!=null && !"".equals(效期分类六)){
								amtCalcInfo.setAnnuityGrt6(DataConvert.toDouble(效期分类六));
							}else{
								amtCalcInfo.setAnnuityGrt6(0.0);
							}
						}
						
						if(resAmtCalcInfo.getString("OriginalLoanAMT") != null && !"".equals(resAmtCalcInfo.getString("OriginalLoanAMT"))){
							amtCalcInfo.setOriginalLoanAMT(DataConvert.toDouble(resAmtCalcInfo.getString("OriginalLoanAMT")));
						}
						
						if(resAmtCalcInfo.getString("EducationEx") != null  && !"".equals(resAmtCalcInfo.getString("EducationEx"))){
							amtCalcInfo.setEducationEx(DataConvert.toString(resAmtCalcInfo.getString("EducationEx")));
						}
						
						if(resAmtCalcInfo.getString("EduDegree") != null  && !"".equals(resAmtCalcInfo.getString("EduDegree"))){
							amtCalcInfo.setEduDegree(DataConvert.toString(resAmtCalcInfo.getString("EduDegree")));
						}
						
						if(resAmtCalcInfo.getString("Graduatetime") != null  && !"".equals(resAmtCalcInfo.getString("Graduatetime"))){
							amtCalcInfo.setGraduatetime(DataConvert.toString(resAmtCalcInfo.getString("Graduatetime")));
						}
						
						list.add(amtCalcInfo);
					}
					// When there are no rows at all, types '1010110' and '1010080' still get one
					// zero-filled entry so their fields are sent. Other types keep an empty list.
					if(amtCalcInfo == null && ("1010110".equals(businesstype)||"1010080".equals(businesstype))){
						amtCalcInfo = new AmtCalcInfo();
						if("1010110".equals(businesstype)){
							amtCalcInfo.setOriginalPayment(0.0);
						}
						
						if("1010080".equals(businesstype)){
							amtCalcInfo.setInsurancefee(0.0);
							amtCalcInfo.setAnnuityBtw2T3(0.0);
							amtCalcInfo.setAnnuityBtw3T4(0.0);
							amtCalcInfo.setAnnuityBtw4T5(0.0);
							amtCalcInfo.setAnnuityBtw5T6(0.0);
							amtCalcInfo.setAnnuityGrt6(0.0);
						}
						list.add(amtCalcInfo);
					}

					// Changes the list in place, so its return value is not needed. It runs even
					// when the list is empty and may then add an entry of its own.
					twoApplyHandler(list,serialno,Sqlca);
					
				}
			}
		
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(resAmtCalcInfo != null){//关闭结果集和声明
				try{
					resAmtCalcInfo.close();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		return list;
	}
	
	/**
	 * 本期上期组装处理
	 * @param amtcalList
	 * @param serialNo
	 * @param Sqlca
	 */
	private List<AmtCalcInfo>  twoApplyHandler(List<AmtCalcInfo> amtcalList,String serialNo,Transaction Sqlca){
        String sql="select ai.serialno,ai.relativeloanserialno,ai.authorreason  FROM aheadwill_info ai where ai.serialno = '"+serialNo+"'";
		ASResultSet rss=null;
		String authorreason = "";
		String relativeloanserialno = "";
		//上期放款金额
		Double lst_putout_amt = 0.0;
		ASResultSet rss2 = null;
		try {
			rss= Sqlca.getASResultSet(sql);
			if(rss.next()){
				//导入来源
				 authorreason = DataConvert.toString(rss.getString("AUTHORREASON"));
				 relativeloanserialno = DataConvert.toString(rss.getString("RELATIVELOANSERIALNO"));
			}
			
			if ("050".equals(authorreason) && !"".equals(relativeloanserialno)) {
				//上期审批金额
				Double lst_appr_amt = new DecisionResult().queryNewestDecisionresponse(Sqlca, relativeloanserialno)
						.getFinalCreditAmt();
				rss2 = Sqlca.getASResultSet("SELECT bp.BUSINESSSUM as BUSINESSSUM from business_putout bp WHERE bp.APPLYSERIALNO='"
						+ relativeloanserialno + "' and bp.putoutstatus='1'");
				// Only the first matching put-out row is read.
				if (rss2.next()) {
					lst_putout_amt = rss2.getDouble("BUSINESSSUM");
				}
				if(amtcalList.size()!=0){
					for (AmtCalcInfo amtcal : amtcalList) {
						amtcal.setLstApprAmt(lst_appr_amt);
						amtcal.setLstPutoutAmt(lst_putout_amt);
					}
				}else{
					AmtCalcInfo amtcal = new AmtCalcInfo();
					amtcal.setLstApprAmt(lst_appr_amt);
					amtcal.setLstPutoutAmt(lst_putout_amt);
					amtcalList.add(amtcal);
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if (rss != null) {
				try {
					rss.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (rss2 != null) {
				try {
					rss2.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		return amtcalList;
	}
	
	/**
	 * Reads the operating user, sale team and input organisation from Business_Apply after the
	 * 'After' stage, or from aheadwill_info otherwise. The organisation's business areas are added
	 * to each entry.
	 */
	public List<CustMgrInfo> getCustMgrInfo(String flag,String serialno,
			String businessstage,Transaction Sqlca) {
		List<CustMgrInfo> list = new ArrayList<CustMgrInfo>();
		
		ASResultSet resCustMgrInfo = null;
		try{
			String dspmSql;
			if ("After".equals(businessstage)){
				dspmSql = " select  ai.OperateUserID as SerialNo,ai.SaleTeamID as TeamNo,ai.inputOrgID as Orgid from  Business_apply ai where  SerialNo = '"+serialno+"'  ";
			}else{
				dspmSql = "  select  ai.OperateUserID as SerialNo,ai.SaleTeamID as TeamNo,ai.inputOrgID as Orgid from  aheadwill_info ai where  SerialNo = '"+serialno+"'   ";
			}
			// Unlike most builders, any non-null flag runs this query, 'DISP' included.
			if (flag != null && !"".equals(dspmSql)){
				resCustMgrInfo = Sqlca.getASResultSet(dspmSql);
				while(resCustMgrInfo.next()){
					CustMgrInfo custMgrInfo = new CustMgrInfo();
					
					if(resCustMgrInfo.getString("SerialNo") != null && !"".equals(resCustMgrInfo.getString("SerialNo"))){
						custMgrInfo.setSerialNo(DataConvert.toString(resCustMgrInfo.getString("SerialNo")));
					}
					
					if(resCustMgrInfo.getString("TeamNo") != null && !"".equals(resCustMgrInfo.getString("TeamNo"))){
						custMgrInfo.setTeamNo(DataConvert.toString(resCustMgrInfo.getString("TeamNo")));
					}
					if(resCustMgrInfo.getString("Orgid") != null && !"".equals(resCustMgrInfo.getString("Orgid")) ){
						custMgrInfo.setOrgid(DataConvert.toString(resCustMgrInfo.getString("Orgid")));
						// listagg joins all area names of the organisation in alphabetical order
						// with '&', for example 'East&North'. An organisation without areas leaves
						// BusinessArea unset.
						String businessArea = DataConvert.toString(Sqlca.getString("select listagg(areaname, '&') within group( order by areaname) as areaname from BusinessArea_info where belongorgid = '"+resCustMgrInfo.getString("Orgid")+"'"));
						if(businessArea != null && !"".equals(businessArea)){
							custMgrInfo.setBusinessArea(businessArea);
						}
					}
					list.add(custMgrInfo);
				} 
			}
		
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(resCustMgrInfo != null){//关闭结果集和声明
				try{
					resCustMgrInfo.close();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		
		return list;
	}
	
	/**
	 * Describes the application's sales channel. It first looks for an 'other' channel matched by
	 * company name (classification '32') or by deputy name plus certificate ID (classification
	 * '33'). It then reads the channel record itself, either from apply_loan_info or from
	 * Sale_Channel by the stage table's channel code.
	 */
	public List<IntermediaryInfo> getIntermediaryInfo(String flag,String serialno,
			String businessstage,Transaction Sqlca) {
		List<IntermediaryInfo> list = new ArrayList<IntermediaryInfo>();
		
		// A corporation name containing the literal '其他' is reported as just '其他'. ChannelType is
		// fixed at '02' in both SQL texts and may be overridden below.
		String dispSql ="select '' as Channellevel,'02' as ChannelType,sc.channelcode as ChannelCode,"
				+ " case  when instr(sc.corpname,'其他' )> 0  then '其他' else sc.corpname end as ChannelName,"
				+ "sc.fictitiousperson as ChannelHeadName,'' as ChannelHeadId,'' as ChannelHeadCell from apply_loan_info al,sale_channel sc "
				+ "where al.channelcode = sc.channelcode and al.serialno = '"+serialno+"'";
		
		ASResultSet resIntermediaryInfo = null;
		String otherChannelCod = "";
		String channelIsCheck = "";
		
		try{
			String channelCode = "";
			String tablename= "";
			if ("After".equals(businessstage)){
				channelCode = DataConvert.toString(Sqlca.getString(" select Channel from Business_Apply where SerialNo='"+ serialno +"' "));
				tablename = "Business_Apply";
			}else{
				channelCode = DataConvert.toString(Sqlca.getString(" select Channel from aheadwill_info where SerialNo='"+ serialno +"' "));
				tablename= "aheadwill_info";
			}
			// tablename is the stage table, so the 'other' channel match reads the same record the
			// channel code came from.
			String sql = "select sc.channelcode as otherChannelCod ,sc.IFUNCLEARBODY as ChannelIsCheck from "+tablename
					+ " tt, sale_channel sc where sc.distinguish = '01' and tt.serialno = '"+serialno+"' "
					+ "and ((tt.channel_company = sc.corpname and sc.corpname is not null and sc.channelclassification = '32') "
					+ "or (tt.channeldeputy_name = sc.firstcontact and  tt.channeldeputy_certid = sc.certid and sc.channelclassification = '33'))";

			ASResultSet asResultSet = Sqlca.getASResultSet(sql);
			// If several channels match, the values from the last row read are kept.
			while (asResultSet.next()){
				otherChannelCod = DataConvert.toString(asResultSet.getString("otherChannelCod"));
				channelIsCheck = DataConvert.toString(asResultSet.getString("ChannelIsCheck"));
			}
			asResultSet.close();
			
			// The related dspc serial decides the ChannelType override below.
			String dspcSerialNo = DataConvert.toString(Sqlca.getString("select ai.dspcrelativeserialno from aheadwill_info ai  where ai.serialno = '"+serialno+"'"));
			String channelSql =" select  '' as Channellevel,'02' as ChannelType,SC.ChannelCode as ChannelCode,"
					+ " case  when instr(SC.corpname,'其他' )> 0  then '其他' else SC.corpname end as ChannelName,"
					+ "SC.Fictitiousperson as ChannelHeadName,SC.CertID as ChannelHeadId,'' as ChannelHeadCell "
					+ "    from  Sale_Channel SC where SC.ChannelCode = '"+channelCode+"'   ";
			if (flag != null){
				// 'DISP' at callNode '001' reads the apply_loan_info channel. 'DISP' at other
				// nodes, and 'DSPM', read Sale_Channel by the stage table's Channel code.
				if(("DISP".equals(flag)&&(!"".equals(dispSql)))||("DSPM".equals(flag)&&(!"".equals(channelSql)))){
					if("DISP".equals(flag)){
						if("001".equals(callNode)){
							resIntermediaryInfo = Sqlca.getASResultSet(dispSql);
						}else{
							resIntermediaryInfo = Sqlca.getASResultSet(channelSql);
						}
						
					}else if("DSPM".equals(flag)){
						resIntermediaryInfo = Sqlca.getASResultSet(channelSql);
					}
					while(resIntermediaryInfo.next()){
						IntermediaryInfo intermediaryInfo = new IntermediaryInfo();
						if(resIntermediaryInfo.getString("Channellevel") != null && !"".equals(resIntermediaryInfo.getString("Channellevel")) ){
							intermediaryInfo.setChannellevel(DataConvert.toString(resIntermediaryInfo.getString("Channellevel")));
						}
						
						if(resIntermediaryInfo.getString("ChannelType") != null && !"".equals(resIntermediaryInfo.getString("ChannelType")) ){
							// ChannelType override from the related dspc serial. A serial starting
							// with 'A' gives '01'. One starting with 'DS' gives '01' when its
							// apply_loan_info channelcode is '0', and the query's value otherwise.
							// Any other prefix leaves the type unset. With no related serial, the
							// query's value is used.
							if(dspcSerialNo != null && !"".equals(dspcSerialNo)){
								if(dspcSerialNo.startsWith("A")){
									intermediaryInfo.setChannelType("01");
								}else if(dspcSerialNo.startsWith("DS")){
									String channelcode = Sqlca.getString("select channelcode from apply_loan_info where serialno = '" + dspcSerialNo + "'");
									if ("0".equals(channelcode) && channelcode != null && !"".equals(channelcode)) {
										intermediaryInfo.setChannelType("01");
									} else {
										intermediaryInfo.setChannelType(DataConvert.toString(resIntermediaryInfo.getString("ChannelType")));
									}
								}
							}else{
								intermediaryInfo.setChannelType(DataConvert.toString(resIntermediaryInfo.getString("ChannelType")));
							}
						}
						
						if(resIntermediaryInfo.getString("ChannelCode") != null && !"".equals(resIntermediaryInfo.getString("ChannelCode")) ){
							intermediaryInfo.setChannelCode(DataConvert.toString(resIntermediaryInfo.getString("ChannelCode")));
						}
						
						if(resIntermediaryInfo.getString("ChannelName") != null && !"".equals(resIntermediaryInfo.getString("ChannelName")) ){
							intermediaryInfo.setChannelName(DataConvert.toString(resIntermediaryInfo.getString("ChannelName")));
						}
						
						if(resIntermediaryInfo.getString("ChannelHeadName") != null && !"".equals(resIntermediaryInfo.getString("ChannelHeadName")) ){
							intermediaryInfo.setChannelHeadName(DataConvert.toString(resIntermediaryInfo.getString("ChannelHeadName")));
						}
						
						if(resIntermediaryInfo.getString("ChannelHeadId") != null && !"".equals(resIntermediaryInfo.getString("ChannelHeadId")) ){
							intermediaryInfo.setChannelHeadId(DataConvert.toString(resIntermediaryInfo.getString("ChannelHeadId")));
						}
						
						if(resIntermediaryInfo.getString("ChannelHeadCell") != null && !"".equals(resIntermediaryInfo.getString("ChannelHeadCell")) ){
							intermediaryInfo.setChannelHeadCell(DataConvert.toString(resIntermediaryInfo.getString("ChannelHeadCell")));
						}
						// ChannelIsCheck falls back to the string '0.00' when no 'other' channel
						// matched or its flag is empty.
						if(channelIsCheck != null && !"".equals(channelIsCheck)){
							intermediaryInfo.setChannelIsCheck(channelIsCheck);
						}else{
							intermediaryInfo.setChannelIsCheck("0.00");
						}
						if(otherChannelCod != null && !"".equals(otherChannelCod)){
							intermediaryInfo.setOtherChannelCod(otherChannelCod);
						}
						list.add(intermediaryInfo);
					}
				}
			}
		
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(resIntermediaryInfo != null){//关闭结果集和声明
				try{
					resIntermediaryInfo.close();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		return list;
	}
	
	/**
	 * Builds one product entry per row: product, term, amounts, customer type and two rates. The
	 * SQL text depends on the business stage and on the '030' opinion count, as set out below.
	 */
	public List<ApplicationProductInfo> getApplicationProductInfo(String flag,String serialno,
			String businessstage,Transaction Sqlca) {
		List<ApplicationProductInfo> list = new ArrayList<ApplicationProductInfo>();
		
		String dspmSql;
		String flowopinioncount = "";
		try {
			flowopinioncount = DataConvert.toString(Sqlca.getString(" select count(*) from FLOW_OPINION fo  where  fo.serialno=(select max(ft.serialno)  from flow_task ft where  ft.objectno = '" + serialno + "' and ft.objecttype = 'CBCreditApply') "
					+ " and PhaseChoice='030' "));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Four texts. The stage picks either Business_Apply with Ind_Info's CreditCustomerType, or
		// AheadWill_Info with its employeetype in the customer type column. The opinion count
		// picks analyst_info ('0') or highanalyst_info (any other value) for ServeFee and
		// ExecutionRate.
		if ("After".equals(businessstage)){
			if("0".equals(flowopinioncount)){
				dspmSql = " select  BA.PrimaryProduct as PrimaryProduct,BA.BusinessType as Productid,BA.LoanTerm as Loanterm,BA.BusinessSum as Businesssum,BA.IntentionBusinesssum as IntentionBusinesssum,II.CreditCustomerType as CreCustomerType,"
						+ "(select ServeFee from analyst_info where objectno=BA.SerialNo and ObjectType='CBCreditApply') as ServiceRates, "
						+ "   (select ExecutionRate from analyst_info where objectno=BA.SerialNo and ObjectType='CBCreditApply')  as PartnerRates "
						+ "    from  Business_Apply BA,Ind_Info II where BA.CustomerID =II.CustomerID and BA.SerialNo = '" + serialno + "' ";
			}else{
				dspmSql = " select  BA.PrimaryProduct as PrimaryProduct,BA.BusinessType as Productid,BA.LoanTerm as Loanterm,BA.BusinessSum as Businesssum,BA.IntentionBusinesssum as IntentionBusinesssum,II.CreditCustomerType as CreCustomerType,"
						+ "(select ServeFee from highanalyst_info where objectno=BA.SerialNo and ObjectType='CBCreditApply') as ServiceRates, "
						+ "   (select ExecutionRate from highanalyst_info where objectno=BA.SerialNo and ObjectType='CBCreditApply')  as PartnerRates "
						+ "    from  Business_Apply BA,Ind_Info II where BA.CustomerID =II.CustomerID and BA.SerialNo = '" + serialno + "' ";
			}
		}else{
			if("0".equals(flowopinioncount)){
				dspmSql = " select  AI.PrimaryProduct as PrimaryProduct,AI.BusinessType as Productid,AI.LoanTerm as Loanterm,AI.BusinessSum as Businesssum,AI.IntentionBusinesssum as IntentionBusinesssum,AI.employeetype as CreCustomerType,"
						+ "(select ServeFee from analyst_info where objectno=AI.SerialNo and ObjectType='CBCreditApply') as ServiceRates, "
						+ "  (select ExecutionRate from analyst_info where objectno=AI.SerialNo and ObjectType='CBCreditApply') as PartnerRates "
						+ "   from  AheadWill_Info AI where AI.SerialNo = '"+serialno+"'   " ;
			}else{
				dspmSql = " select  AI.PrimaryProduct as PrimaryProduct,AI.BusinessType as Productid,AI.LoanTerm as Loanterm,AI.BusinessSum as Businesssum,AI.IntentionBusinesssum as IntentionBusinesssum ,AI.employeetype as CreCustomerType,"
						+ "(select ServeFee from highanalyst_info where objectno=AI.SerialNo and ObjectType='CBCreditApply') as ServiceRates, "
						+ "  (select ExecutionRate from highanalyst_info where objectno=AI.SerialNo and ObjectType='CBCreditApply') as PartnerRates "
						+ "   from  AheadWill_Info AI where AI.SerialNo = '"+serialno+"'   " ;
			}

		}
	
		ASResultSet resProductInfo = null;
		try{
			// Any non-null flag runs this query.
			if (flag != null && !"".equals(dspmSql)){
				resProductInfo = Sqlca.getASResultSet(dspmSql);
				while(resProductInfo.next()){
					ApplicationProductInfo productInfo = new ApplicationProductInfo();
		
					if(resProductInfo.getString("PrimaryProduct") != null && !"".equals(resProductInfo.getString("PrimaryProduct"))){
						productInfo.setPrimaryProduct(DataConvert.toString(resProductInfo.getString("PrimaryProduct")));
					}
					
					if(resProductInfo.getString("Productid") != null && !"".equals(resProductInfo.getString("Productid"))){
						productInfo.setProductid(DataConvert.toString(resProductInfo.getString("Productid")));
						// Any '030' opinion replaces a non-empty product ID with '1010180', the
						// same value getAmtCalcInfo uses as its default type.
						if(!"0".equals(flowopinioncount)){
							productInfo.setProductid("1010180");
						}
						
					}
					
					if(resProductInfo.getString("Loanterm") != null && !"".equals(resProductInfo.getString("Loanterm"))){
						productInfo.setLoanterm(DataConvert.toString(resProductInfo.getString("Loanterm")));
					}
					
					if(resProductInfo.getString("Businesssum") != null && !"".equals(resProductInfo.getString("Businesssum"))){
						productInfo.setBusinesssum(DataConvert.toDouble(resProductInfo.getString("Businesssum")));
					}
					
					if(resProductInfo.getString("IntentionBusinesssum") != null && !"".equals(resProductInfo.getString("IntentionBusinesssum"))){
						productInfo.setIntentionBusinesssum(DataConvert.toDouble(resProductInfo.getString("IntentionBusinesssum")));
					}
					if(resProductInfo.getString("CreCustomerType") != null && !"".equals(resProductInfo.getString("CreCustomerType"))){
						productInfo.setCreCustomerType(DataConvert.toString(resProductInfo.getString("CreCustomerType")));
					}
					if(resProductInfo.getString("ServiceRates") != null && !"".equals(resProductInfo.getString("ServiceRates"))){
						productInfo.setServiceRates(DataConvert.toDouble(resProductInfo.getString("ServiceRates")));
					}
					if(resProductInfo.getString("PartnerRates") != null && !"".equals(resProductInfo.getString("PartnerRates"))){
						productInfo.setPartnerRates(DataConvert.toDouble(resProductInfo.getString("PartnerRates")));
					}
					
					list.add(productInfo);
				}
			}
		
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(resProductInfo != null){//关闭结果集和声明
				try{
					resProductInfo.close();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		return list;
	}
	
	/**
	 * Lists the house properties recorded for this serial. dispSql is empty, so only 'DSPM'
	 * produces entries. Each house gets a loan balance, up to three co-owners' ID types, IDs and
	 * shares, and price fields that default to 0.0.
	 */
	public List<HousePropertyInfo> getHousePropertyInfo(String flag,String serialno,
			String businessstage,Transaction Sqlca) {
		List<HousePropertyInfo> list = new ArrayList<HousePropertyInfo>();
		
		String dispSql = "";
		// The owner's share is scaled in SQL by OwnedProportion*0.01, so 60 becomes 0.6.
		String dspmSql = " select serialno as houseInfoSerialno, HouseAddress as  Houseaddress ,Guaranty as MorLoan,OwnedProportion*0.01 as ProRightRatio,holdingdate as HousePosDate,    "
				+ " HouseAcreage as Area,AverAgePrice as AvePrice,HandaverAgePrice as ManuallyAvePrice,  "
				+ " HouseProperty as HousePropertyType,OwnedAmount as MutNumbers "
				+ "    from House_property_info  where ObjectNo = '"+serialno+"'";
		
		ASResultSet resHousePropertyInfo = null;
		try{
			if (flag != null){
				if(("DISP".equals(flag)&&(!"".equals(dispSql)))||("DSPM".equals(flag)&&(!"".equals(dspmSql)))){
					if("DISP".equals(flag)){
						resHousePropertyInfo = Sqlca.getASResultSet(dispSql);
					}else if("DSPM".equals(flag)){
						resHousePropertyInfo = Sqlca.getASResultSet(dspmSql);
					}
					HousePropertyInfo housePropertyInfo= null;
					FicoDerValue ficoDerValue = new FicoDerValue();
					while(resHousePropertyInfo.next()){
						housePropertyInfo = new HousePropertyInfo();

						if(resHousePropertyInfo.getString("Houseaddress") != null && !"".equals(resHousePropertyInfo.getString("Houseaddress"))){
							housePropertyInfo.setHouseaddress(DataConvert.toString(resHousePropertyInfo.getString("Houseaddress")));
						}
						// getHouseLoanBalance is called with the application serial, not the
						// house, so every house gets the same balance.
						housePropertyInfo.setMutLoanBalance(ficoDerValue.getHouseLoanBalance(serialno,Sqlca));
                        if(resHousePropertyInfo.getString("MorLoan") != null && !"".equals(resHousePropertyInfo.getString("MorLoan"))){
                        	housePropertyInfo.setMorLoan(DataConvert.toString(resHousePropertyInfo.getString("MorLoan")));
                        }
		       		    
						String houseOBJECTNO = "";

						if(resHousePropertyInfo.getString("houseInfoSerialno") != null && !"".equals(resHousePropertyInfo.getString("houseInfoSerialno"))){
							houseOBJECTNO = DataConvert.toString(resHousePropertyInfo.getString("houseInfoSerialno"));
							
							//房产共有人相关信息，最多取三位
							int iconowner = 0;
							// Co-owners are taken in serialno order. iconowner counts every row,
							// so a fourth or later co-owner is read but ignored, and a row with an
							// empty field still uses up its slot.
							String sqlCoowncerInfo = " select ci.certtype,ci.certid,ci.ownedproportion from coowner_info ci where ci.objectno = '"
									+ houseOBJECTNO + "' order by serialno asc ";
							ASResultSet ars = Sqlca.getASResultSet(sqlCoowncerInfo);
							while (ars.next()) {
								if (ars.getString("certtype") != null && !"".equals(ars.getString("certtype"))){
									if (iconowner == 0) {
										housePropertyInfo.setMutIDType1(DataConvert.toString(ars.getString("certtype")));
									} else if (iconowner == 1) {
										housePropertyInfo.setMutIDType2(DataConvert.toString(ars.getString("certtype")));
									} else if (iconowner == 2) {
										housePropertyInfo.setMutIDType3(DataConvert.toString(ars.getString("certtype")));
									}
								}

								if (ars.getString("certid") != null && !"".equals(ars.getString("certid"))){
									if (iconowner == 0) {
										housePropertyInfo.setMutID01(DataConvert.toString(ars.getString("certid")));
									} else if (iconowner == 1) {
										housePropertyInfo.setMutID02(DataConvert.toString(ars.getString("certid")));
									} else if (iconowner == 2) {
										housePropertyInfo.setMutID03(DataConvert.toString(ars.getString("certid")));
									}
								}

								if (ars.getString("ownedproportion") != null && !"".equals(ars.getString("ownedproportion"))){
									if (iconowner == 0) {
										// Co-owner shares are stored as percentages and divided by
										// 100.0, so 25 is sent as the string form of 0.25.
										housePropertyInfo.setMut01ProRightRatio(DataConvert.toString(Double.valueOf(DataConvert.toDouble(ars.getString("ownedproportion"))/100.0)));
									} else if (iconowner == 1) {
										housePropertyInfo.setMut02ProRightRatio(DataConvert.toString(Double.valueOf(DataConvert.toDouble(ars.getString("ownedproportion"))/100.0)));
									} else if (iconowner == 2) {
										housePropertyInfo.setMut03ProRightRatio(DataConvert.toString(Double.valueOf(DataConvert.toDouble(ars.getString("ownedproportion"))/100.0)));
									}
								}
								iconowner++;
							}
							ars.close();
							// The owner's own share is set only when the house has a serial,
							// together with the co-owner lookup.
							if(resHousePropertyInfo.getString("ProRightRatio") != null && !"".equals(resHousePropertyInfo.getString("ProRightRatio"))){
								housePropertyInfo.setProRightRatio(DataConvert.toDouble(resHousePropertyInfo.getString("ProRightRatio")));
							}
						}
						
						if(resHousePropertyInfo.getString("Area") != null && !"".equals(resHousePropertyInfo.getString("Area"))){
							housePropertyInfo.setArea(DataConvert.toDouble(resHousePropertyInfo.getString("Area")));
						}
						// Missing average and manual prices are sent as 0.0, not left out.
						if(resHousePropertyInfo.getString("AvePrice") != null && !"".equals(resHousePropertyInfo.getString("AvePrice"))){
							housePropertyInfo.setAvePrice(DataConvert.toDouble(resHousePropertyInfo.getString("AvePrice")));
						}else{
							housePropertyInfo.setAvePrice(0.0);
						}
						if(resHousePropertyInfo.getString("ManuallyAvePrice") != null && !"".equals(resHousePropertyInfo.getString("ManuallyAvePrice"))){
							housePropertyInfo.setManuallyAvePrice(DataConvert.toDouble(resHousePropertyInfo.getString("ManuallyAvePrice")));
						}else{
							housePropertyInfo.setManuallyAvePrice(0.0);
						}
						if(resHousePropertyInfo.getString("HousePropertyType") != null && !"".equals(resHousePropertyInfo.getString("HousePropertyType"))){
							housePropertyInfo.setHousePropertyType(DataConvert.toString(resHousePropertyInfo.getString("HousePropertyType")));
						}
						if(resHousePropertyInfo.getString("MutNumbers") != null && !"".equals(resHousePropertyInfo.getString("MutNumbers"))){
							housePropertyInfo.setMutNumbers(DataConvert.toString(resHousePropertyInfo.getString("MutNumbers")));//房产共有人人数
						}
						if(resHousePropertyInfo.getString("HousePosDate") != null && !"".equals(resHousePropertyInfo.getString("HousePosDate"))){
							housePropertyInfo.setHousePosDate(DataConvert.toString(resHousePropertyInfo.getString("HousePosDate")));//房产持有日期
						}
						list.add(housePropertyInfo);
					}
				}
			}
		
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(resHousePropertyInfo != null){//关闭结果集和声明
				try{
					resHousePropertyInfo.close();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		return list;
	}
	

	/**
	 * Builds the investigation section from two sources: the phone check conclusion code on
	 * Business_Apply and the latest survey report for this serial. openKey counts flow_task rows
	 * of the survey flow at phase '1000' for that report, and decides which source is used.
	 */
	public List<InvestigateInfo> getInvestigateInfo(String flag,String serialno,
			String businessstage,Transaction Sqlca) {
		List<InvestigateInfo> list = new ArrayList<InvestigateInfo>();
		
		String dispSql = "";
		
		ASResultSet resInvestigateInfo = null;
		
		try{
			
			String openKey = DataConvert.toString(Sqlca.getString("select count(1) from flow_task ft where ft.flowno = 'CBFieDsurveyFlow' and ft.phaseno = '1000' and ft.objectno = (select max(sr.serialno) from Survey_Report sr where sr.RelativeSerialNo = '"+serialno+"')"));
			
			String key = DataConvert.toString(Sqlca.getString(" select BA.PHONECHECKCONCLUSIONCODE from Business_Apply BA where BA.SerialNo='"+ serialno +"' "));
		
			// Node '011' always takes the survey report path, even when no survey flow task
			// exists.
			if("011".equals(callNode)){
				openKey = "1";
			}
			
			// With openKey '0' and a phone code present, the result is one entry holding only that
			// code, and the survey report is not read.
			if(key !=null && !"".equals(key) && "0".equals(openKey)){
				InvestigateInfo Investigate = new InvestigateInfo();
				Investigate.setTelInvestCode(key);//电核结果
				System.out.println("============TelInvestCode电核结果原因码："+"===="+key);
				list.add(Investigate);
			}
			
			// Otherwise, each row of the latest survey report gives an entry with its conclusion,
			// the seven reason columns joined by ||, and the phone code when present. Oracle's ||
			// treats nulls as empty, so missing parts just shorten ReasonCode. Only 'DSPM' runs
			// this query.
			if(!"0".equals(openKey)){
				String dspmSql = "select OPERATETRUTH  || OPERATESTATUS || HIDDENRISK || SERVICEINVESTMENT || CASHFLOW || OPERATIONSTABILITY || OTHEREXCEPTION as ReasonCode, "
						+ "s.Concluded as Concluded "
						+ "from survey_report s where serialno = (select max(sr.serialno) from Survey_Report sr  where sr.RelativeSerialNo = '"+serialno+"')";
				if (flag != null){
					if(("DISP".equals(flag)&&(!"".equals(dispSql)))||("DSPM".equals(flag)&&(!"".equals(dspmSql)))){
						if ("DISP".equals(flag)){
							resInvestigateInfo = Sqlca.getASResultSet(dispSql);
						}else if("DSPM".equals(flag)){
							resInvestigateInfo = Sqlca.getASResultSet(dspmSql);
						}
						while(resInvestigateInfo.next()){
							InvestigateInfo Investigate = new InvestigateInfo();
							
							if(resInvestigateInfo.getString("Concluded") != null && !"".equals(resInvestigateInfo.getString("Concluded"))){
								Investigate.setConcluded(DataConvert.toString(resInvestigateInfo.getString("Concluded")));
							}
							
							if(resInvestigateInfo.getString("ReasonCode") != null && !"".equals(resInvestigateInfo.getString("ReasonCode")) ){
								Investigate.setReasonCode(DataConvert.toString(resInvestigateInfo.getString("ReasonCode")));
							}
							if(key !=null && !"".equals(key)){
								Investigate.setTelInvestCode(key);
								System.out.println("============TelInvestCode电核结果原因码："+"===="+key);
							}
							list.add(Investigate);
						}
					}
				}
			}
		
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(resInvestigateInfo != null){//关闭结果集和声明
				try{
					resInvestigateInfo.close();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		return list;
	}
	
	/**
	 * Returns the joined reason code of one given survey report for this serial. Only 'DSPM'
	 * queries.
	 */
	public List<InvestigateCode> getInvestigateCode(String flag,String serialno,
			String surveySerialno,Transaction Sqlca) {
		List<InvestigateCode> list = new ArrayList<InvestigateCode>();
		
		String dispSql = "";
		String dspmSql = " select  OPERATETRUTH || OPERATESTATUS || HIDDENRISK || SERVICEINVESTMENT || CASHFLOW||OPERATIONSTABILITY ||OTHEREXCEPTION as ReasonCode    from Survey_Report  where RelativeSerialNo = '"
				+ serialno + "' and SerialNo = '" + surveySerialno + "'  ";
		
		ASResultSet resInvestigateCode = null;
		try{
			if (flag != null){
				if(("DISP".equals(flag)&&(!"".equals(dispSql)))||("DSPM".equals(flag)&&(!"".equals(dspmSql)))){
					if ("DISP".equals(flag)){
						resInvestigateCode = Sqlca.getASResultSet(dispSql);
					}else if("DSPM".equals(flag)){
						resInvestigateCode = Sqlca.getASResultSet(dspmSql);
					}
					while(resInvestigateCode.next()){
						InvestigateCode investigateCode = new InvestigateCode();
						// An entry is added only when its reason code is non-empty.
						if(resInvestigateCode.getString("ReasonCode") != null && !"".equals(resInvestigateCode.getString("ReasonCode"))){
							investigateCode.setReasonCode(DataConvert.toString(resInvestigateCode.getString("ReasonCode")));
							list.add(investigateCode);
						}
					}
				}
			}
		
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(resInvestigateCode != null){//关闭结果集和声明
				try{
					resInvestigateCode.close();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		return list;
	}
	
	/**
	 * Lists active credit plans for the applicant's certificate ID whose commencement and expiry
	 * dates bracket today. Among those, only rows with the latest INPUTDATE are kept, so earlier
	 * imports of the same plans are ignored. Only 'DSPM' queries.
	 */
	public List<ActiveCredit> getActiveCredit(String flag,String serialno,
			String businessstage,Transaction Sqlca) {
		List<ActiveCredit> list = new ArrayList<ActiveCredit>();
		
		String dispSql = "";
		
		ASResultSet resActiveCredit = null;
		try{
			// The certificate ID is read from AheadWill_Info whatever the flag or stage.
			String certId = DataConvert.toString(Sqlca.getString(" select CertID from AheadWill_Info AI where SerialNo='"+ serialno +"' "));
			String dspmSql = " select LoanSchemecode as SolutionNo,"
					+ " CustomerType as Employeetype,CustomerPricingType as CreCustomerType,PersonalIncomeMonthly as PersonalIncomeMonthly,"
					+ "CreditAmount as CreAMT, DateOfCommencement as Startdate, DateOfExpiry as  Enddate"
					+ " from ActiveCreditList where CERTID = '"+certId+"' and DATEOFCOMMENCEMENT<='"+sCurrentDate+"' and DATEOFEXPIRY>='"+sCurrentDate+"' and INPUTDATE = "
					+ "(select max(INPUTDATE) from  ActiveCreditList where CERTID = '"+certId+"' and DATEOFCOMMENCEMENT<='"+sCurrentDate+"' and DATEOFEXPIRY>='"+sCurrentDate+"')  ";

			if (flag != null){
				if(("DISP".equals(flag)&&(!"".equals(dispSql)))||("DSPM".equals(flag)&&(!"".equals(dspmSql)))){
					if ("DISP".equals(flag)){
						resActiveCredit = Sqlca.getASResultSet(dispSql);
					}else if("DSPM".equals(flag)){
						resActiveCredit = Sqlca.getASResultSet(dspmSql);
					}
					while(resActiveCredit.next()){
						ActiveCredit activeCredit = new ActiveCredit();
						
						if(resActiveCredit.getString("SolutionNo") != null && !"".equals(resActiveCredit.getString("SolutionNo")) ){
							activeCredit.setSolutionNo(DataConvert.toString(resActiveCredit.getString("SolutionNo")));
						}
						
						if(resActiveCredit.getString("Employeetype") != null && !"".equals(resActiveCredit.getString("Employeetype")) ){
							activeCredit.setEmployeetype(DataConvert.toString(resActiveCredit.getString("Employeetype")));
						}
						if(resActiveCredit.getString("CreCustomerType") != null && !"".equals(resActiveCredit.getString("CreCustomerType"))){
							// Codes starting with '0' pass through unchanged. The three listed
							// text labels are converted as shown below, and any other text leaves
							// the type unset.
							if(resActiveCredit.getString("CreCustomerType").startsWith("0")){
								activeCredit.setCreCustomerType(DataConvert.toString(resActiveCredit.getString("CreCustomerType")));//(贷款客户优惠类型：010：优惠定价020：尊享定价060：基准定价)
							}else{
								if("优惠价".equals(resActiveCredit.getString("CreCustomerType"))){
									activeCredit.setCreCustomerType("010");
								}
								if("尊享价".equals(resActiveCredit.getString("CreCustomerType"))){
									activeCredit.setCreCustomerType("020");
								}
								if("基准价".equals(resActiveCredit.getString("CreCustomerType"))){
									activeCredit.setCreCustomerType("060");
								}
							}
						}
						if(resActiveCredit.getString("PersonalIncomeMonthly") != null && !"".equals(resActiveCredit.getString("PersonalIncomeMonthly")) ){
							activeCredit.setPersonalIncomeMonthly(DataConvert.toDouble(resActiveCredit.getString("PersonalIncomeMonthly")));
						}
						
						if(resActiveCredit.getString("CreAMT") != null && !"".equals(resActiveCredit.getString("CreAMT")) ){
							activeCredit.setCreAMT(DataConvert.toDouble(resActiveCredit.getString("CreAMT")));
						}
						
						if(resActiveCredit.getString("Startdate") != null && !"".equals(resActiveCredit.getString("Startdate")) ){
							activeCredit.setStartdate(DataConvert.toString(resActiveCredit.getString("Startdate")));
						}
						
						if(resActiveCredit.getString("Enddate") != null && !"".equals(resActiveCredit.getString("Enddate"))  ){
							activeCredit.setEnddate(DataConvert.toString(resActiveCredit.getString("Enddate")));
						}
						
						list.add(activeCredit);
					}
				}
			}
		
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(resActiveCredit != null){//关闭结果集和声明
				try{
					resActiveCredit.close();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		return list;
	}
	
	/**
	 * Runs the same ActiveCreditList query as getActiveCredit and copies its columns into
	 * CreditSolution entries. The customer pricing type is passed through without converting text
	 * labels.
	 */
	public List<CreditSolution> getCreditSolution(String flag,String serialno,Transaction Sqlca) {
		List<CreditSolution> list = new ArrayList<CreditSolution>();
		
		String dispSql = "";
		
		ASResultSet resCreditSolution = null;
		try{
			String certId = DataConvert.toString(Sqlca.getString(" select CertID from AheadWill_Info AI where SerialNo='"+ serialno +"' "));
			String dspmSql = " select LoanSchemecode as SolutionNo, CustomerType as Employeetype,"
					+ "CustomerPricingType as CreCustomerType,PersonalIncomeMonthly as PersonalIncomeMonthly,"
					+ "CreditAmount as CreAMT, DateOfCommencement as Startdate, DateOfExpiry as  Enddate "
					+ "from ActiveCreditList where CERTID = '"+certId+"' and DATEOFCOMMENCEMENT<='"+sCurrentDate+"' and DATEOFEXPIRY>='"+sCurrentDate+"' and INPUTDATE = "
					+ "(select max(INPUTDATE) from  ActiveCreditList where CERTID = '"+certId+"' and DATEOFCOMMENCEMENT<='"+sCurrentDate+"' and DATEOFEXPIRY>='"+sCurrentDate+"')  ";
			
			if (flag != null){
				if(("DISP".equals(flag)&&(!"".equals(dispSql)))||("DSPM".equals(flag)&&(!"".equals(dspmSql)))){
					if("DISP".equals(flag)){
						resCreditSolution = Sqlca.getASResultSet(dispSql);
					}else if("DSPM".equals(flag)){
						resCreditSolution = Sqlca.getASResultSet(dspmSql);
					}
					while(resCreditSolution.next()){
						
						CreditSolution creditSolution = new CreditSolution();
						
						if(resCreditSolution.getString("SolutionNo") != null && !"".equals(resCreditSolution.getString("SolutionNo")) ){
							creditSolution.setSolutionNo(DataConvert.toString(resCreditSolution.getString("SolutionNo")));
						}
						
						if(resCreditSolution.getString("Employeetype") != null && !"".equals(resCreditSolution.getString("Employeetype")) ){
							creditSolution.setEmployeetype(DataConvert.toString(resCreditSolution.getString("Employeetype")));
						}
						
						if(resCreditSolution.getString("CreCustomerType") != null && !"".equals(resCreditSolution.getString("CreCustomerType"))){
							creditSolution.setCreCustomerType(DataConvert.toString(resCreditSolution.getString("CreCustomerType")));
						}
						
						if(resCreditSolution.getString("PersonalIncomeMonthly") != null && !"".equals(resCreditSolution.getString("PersonalIncomeMonthly")) ){
							creditSolution.setPersonalIncomeMonthly(DataConvert.toDouble(resCreditSolution.getString("PersonalIncomeMonthly")));
						}
						
						if(resCreditSolution.getString("CreAMT") != null && !"".equals(resCreditSolution.getString("CreAMT"))){
							creditSolution.setCreAMT(DataConvert.toDouble(resCreditSolution.getString("CreAMT")));
						}
						
						if(resCreditSolution.getString("Startdate") != null && !"".equals(resCreditSolution.getString("Startdate"))   ){
							creditSolution.setStartdate(DataConvert.toString(resCreditSolution.getString("Startdate")));
						}
						
						if(resCreditSolution.getString("Enddate") != null && !"".equals(resCreditSolution.getString("Enddate")) ){
							creditSolution.setEnddate(DataConvert.toString(resCreditSolution.getString("Enddate")));
						}
						
						list.add(creditSolution);
					}
				}
			}
		
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(resCreditSolution != null){//关闭结果集和声明
				try{
					resCreditSolution.close();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		return list;
	}
	
	public List<FraudConclusion> getFraudConclusion(String flag,String serialno,Transaction Sqlca) {
		List<FraudConclusion> list = new ArrayList<FraudConclusion>();
		return list;
	}
	
	/**
	 * Reads risk and debt figures from highanalyst_info, or from analyst_info when there is no
	 * '030' opinion and the Business_Apply type is not '1010180'. One entry is built per analyst
	 * row, so no analyst row gives an empty list.
	 */
	public List<RiskParameter> getRiskParameter(String flag,String serialno,Transaction Sqlca) {
		List<RiskParameter> list = new ArrayList<RiskParameter>();
		
		String dispSql = "";	
		
		ASResultSet resRiskParameter = null;
		try{
			String flowopinioncount = DataConvert.toString(Sqlca.getString(" select count(*) from FLOW_OPINION fo  where  fo.serialno=(select max(ft.serialno)  from flow_task ft where  ft.objectno = '" + serialno + "' and ft.objecttype = 'CBCreditApply') "
					+ " and PhaseChoice='030' "));
			// The type comes only from Business_Apply. Without such a row, no type below matches
			// and only the general fields are filled.
			String businesstype = DataConvert.toString(Sqlca.getString(" select BA.BusinessType from Business_Apply BA where BA.SerialNo='"+ serialno +"' "));
			
			String dspmSql =" select OriginalPayment as MorLoanPMT, OriginalVouchType as MorLoanType,"
					+ "OriginalPayment as CarLoanPMT,RiskFlag as RiskFlag,AllFinanceSum as FICreLoan,LoanPayment as CreLoanPMT,"
					+ "AllFinanceMonthpay as CreLoanBalance,AdjustmentSum as AdjustableBalance,'1' as FlowStep,'2' as CodeType "
					+ " from highanalyst_info where objectno = '"+serialno+"' and objecttype='CBCreditApply' ";
			// Example: count '0' with type '1010110' reads analyst_info. Count '0' with type
			// '1010180', or any count other than '0', reads highanalyst_info. FlowStep and
			// CodeType are constant columns that are never copied.
			if ("0".equals(flowopinioncount) && !"1010180".equals(businesstype)){
				dspmSql = " select OriginalPayment as MorLoanPMT, OriginalVouchType as MorLoanType,"
						+ "OriginalPayment as CarLoanPMT,RiskFlag as RiskFlag,AllFinanceSum as FICreLoan,LoanPayment as CreLoanPMT,"
						+ "AllFinanceMonthpay as CreLoanBalance,AdjustmentSum as AdjustableBalance,'1' as FlowStep,'2' as CodeType "
						+ " from analyst_info where objectno = '"+serialno+"' and objecttype='CBCreditApply' ";
			}
			
			if (flag != null){
				if(("DISP".equals(flag)&&(!"".equals(dispSql)))||("DSPM".equals(flag)&&(!"".equals(dspmSql)))){
					if("DISP".equals(flag)){
						resRiskParameter = Sqlca.getASResultSet(dispSql);
					}else if ("DSPM".equals(flag)){
						resRiskParameter = Sqlca.getASResultSet(dspmSql);
					}
					while(resRiskParameter.next()){

						RiskParameter riskParameter = new RiskParameter();

						// The mortgage payment and type are set only for types '1010090' and
						// '1010100', and the car payment only for '1010110'. Both payments come
						// from the same OriginalPayment column.
						if(resRiskParameter.getString("MorLoanPMT")  != null && !"".equals("MorLoanPMT")&&("1010090".equals(businesstype)||"1010100".equals(businesstype))){
							 riskParameter.setMorLoanPMT(DataConvert.toDouble(resRiskParameter.getString("MorLoanPMT")));
						}

						if(resRiskParameter.getString("MorLoanType") != null && !"".equals("MorLoanType")&&("1010090".equals(businesstype)||"1010100".equals(businesstype))){
							 riskParameter.setMorLoanType(DataConvert.toString(resRiskParameter.getString("MorLoanType")));
						}
						
						if(resRiskParameter.getString("CarLoanPMT")  != null && !"".equals("CarLoanPMT")&&"1010110".equals(businesstype)){
							 riskParameter.setCarLoanPMT(DataConvert.toDouble(resRiskParameter.getString("CarLoanPMT")));
						}
						
						if(resRiskParameter.getString("RiskFlag")  != null && !"".equals("RiskFlag")){
							 riskParameter.setRiskFlag(DataConvert.toString(resRiskParameter.getString("RiskFlag")));
						}
						
						if(resRiskParameter.getString("FICreLoan")  != null && !"".equals("FICreLoan")){
							 riskParameter.setFiCreLoan(DataConvert.toDouble(resRiskParameter.getString("FICreLoan")));
						}
						
						if(resRiskParameter.getString("CreLoanPMT")  != null && !"".equals("CreLoanPMT")){
							 riskParameter.setCreLoanPMT(DataConvert.toDouble(resRiskParameter.getString("CreLoanPMT")));
						}
						
						if(resRiskParameter.getString("CreLoanBalance") != null && !"".equals("CreLoanBalance")){
							 riskParameter.setCreLoanBalance(DataConvert.toDouble(resRiskParameter.getString("CreLoanBalance")));
						}
						
						if(resRiskParameter.getString("AdjustableBalance") != null && !"".equals("AdjustableBalance")){
							 riskParameter.setAdjustableBalance(DataConvert.toDouble(resRiskParameter.getString("AdjustableBalance")));
						}
						
						list.add(riskParameter);
					}
				}
			}
		
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(resRiskParameter != null){//关闭结果集和声明
				try{
					resRiskParameter.close();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		
		return list;
	}
	
	/**
	 * Builds one history entry per aheadwill_info row of this serial. An entry holds archive-age
	 * days, black-list flags, the caution flag, the previous approval and survey reason codes, and
	 * the previous application's flow step and outcome. The lookups before the try are not caught
	 * here. If one throws, getApplication's catch skips the applicant section as well.
	 */
	public List<ApplicationHistory> getApplicationHistory(String flag,String serialno,String lstApplicationNumber,Transaction Sqlca)  throws Exception {
		List<ApplicationHistory> list = new ArrayList<ApplicationHistory>();
		
		String dispSql = "";
		
		String LatelyArchiveDate = "";
		// Whole days from the previous application's input date to now. The first 10 characters
		// are parsed as yyyy/mm/dd, which is midnight, and floor drops the fraction, so 3.2 days
		// past that midnight gives 3.
		if(!"".equals(lstApplicationNumber)){
			LatelyArchiveDate = DataConvert.toString(Sqlca.getString(" select "
					+ " (select floor(SYSDATE-to_date(substr(ai.INPUTDATE,0,10),'yyyy/mm/dd')) from dual) as LaytelyArchiveDate "	  
							+ " from   aheadwill_info  ai where ai.SerialNo='"+lstApplicationNumber+"' "));
		}
		
		// The same age for the spouse: the newest input date among aheadwill_info records whose
		// certid equals this record's SpouseId.
		String spouselday_sql = "select floor(SYSDATE-to_date(substr((select max(inputdate) from aheadwill_info where certid =(select SpouseId from aheadwill_info where serialno = '"
				+ serialno + "')),0,10),'yyyy/mm/dd')) from dual";
		String spouseLaytelyArchiveDate = DataConvert.toString(Sqlca.getString(spouselday_sql));
		
		String applicantSql = "select ai.channel_company,ai.channeldeputy_name,ai.channeldeputy_certid,ai.channeldeputy_telephone,ai.workcorp,ai.operateuserid,ai.channel from aheadwill_info ai   where  serialno = '"+ serialno+"'   ";

		ASResultSet resAppHistory = null;
		try{
			if (flag != null){
				// applicantSql is used for both 'DISP' and 'DSPM'. Any other flag gives an empty
				// list.
				if(("DISP".equals(flag)&&(!"".equals(dispSql)))||("DSPM".equals(flag)&&(!"".equals(applicantSql)))){
					if ("DISP".equals(flag)){
						resAppHistory = Sqlca.getASResultSet(applicantSql);
					}else if("DSPM".equals(flag)){
						resAppHistory = Sqlca.getASResultSet(applicantSql);
					}

					ApplicationHistory ApplicationHistory =null;
					while (resAppHistory.next()){
						ApplicationHistory = new ApplicationHistory();

						if(LatelyArchiveDate != null && !"".equals(LatelyArchiveDate)){
							ApplicationHistory.setLaytelyArchiveDate(LatelyArchiveDate);//最新档案日期
						}
						if(spouseLaytelyArchiveDate != null && !"".equals(spouseLaytelyArchiveDate)){
							ApplicationHistory.setSpouseLaytelyArchiveDate(spouseLaytelyArchiveDate);//最新档案日期（配偶）
						}
						
						//公司黑名单
						if(resAppHistory.getString("workcorp")!= null && !"".equals(resAppHistory.getString("workcorp"))){
						// Both company flags start at '0' whenever a company is named. Active
						// type-4 records for that company name then raise the refuse flag for
						// FraudType '1' and the suspected flag for '2'; both can end up '1'.
						ApplicationHistory.setComRefuseFlag("0");//公司拒绝名单
						ApplicationHistory.setComSuspectedFlag("0");//公司怀疑名单
						String[] comAttributeValFlags = Sqlca.getStringArray("select FraudType from customer_xiaoxiao  cx where cx.workcorpname = '"+resAppHistory.getString("workcorp")+"' and cx.status1 = '1' and CustomerType = '4'");
							
							if(comAttributeValFlags.length > 0){
							
								for (int i = 0; i < comAttributeValFlags.length; i++) {
								
									String comAttributeValFlag = comAttributeValFlags[i];
								
									if(comAttributeValFlag != null && !"".equals(comAttributeValFlag)){
									
										if("1".equals(comAttributeValFlag)){
											ApplicationHistory.setComRefuseFlag("1");
										}
									
										if("2".equals(comAttributeValFlag)){
											ApplicationHistory.setComSuspectedFlag("1");
										}
									}
								}
							}
						}
						
						//公司渠道
						if(resAppHistory.getString("channel_company")!= null && !"".equals(resAppHistory.getString("channel_company"))){
						// Company channel: the classification-'32' channel code for that
						// corporation name is looked up. Active type-6 records with classification
						// '2' then raise the refuse flag for '010' and the suspected flag for
						// '020'.
						ApplicationHistory.setChannelRefuseFlag("0");//渠道拒绝名单
						ApplicationHistory.setChannelSuspectedFlag("0");//渠道怀疑名单

						String channelCodes = Sqlca.getString("select CHANNELCODE from sale_channel  where CHANNELCLASSIFICATION='32' and CORPNAME='"+resAppHistory.getString("channel_company")+"'");
							if(channelCodes != null){
								System.out.println("其它（公司）渠道："+channelCodes);
							}
							
							String[] channelCodecomAttributeValFlags = Sqlca.getStringArray("select ATTRIBUTEVAL from customer_xiaoxiao  cx where CHANNELCODE='"+channelCodes+"' and CustomerType = '6' and ChannelClassIfication='2' and STATUS1='1'");

									if(channelCodecomAttributeValFlags.length > 0){
										for (int i = 0; i < channelCodecomAttributeValFlags.length; i++) {
											String channelCodeattributeValFlag = channelCodecomAttributeValFlags[i];
											if(channelCodeattributeValFlag != null && !"".equals(channelCodeattributeValFlag)){
												if("010".equals(channelCodeattributeValFlag)){
													ApplicationHistory.setChannelRefuseFlag("1");
													System.out.println("其它（公司）渠道是我司拒绝黑名单");
												}
											
												if("020".equals(channelCodeattributeValFlag)){
													ApplicationHistory.setChannelSuspectedFlag("1");
													System.out.println("其它（公司）渠道是我司谨慎黑名单");
												}
											}
										}
									}
								}
							
						//个人渠道
						if((resAppHistory.getString("channel_company")== null || "".equals(resAppHistory.getString("channel_company"))) && (resAppHistory.getString("channeldeputy_name")!= null && !"".equals(resAppHistory.getString("channeldeputy_name")) && resAppHistory.getString("channeldeputy_certid")!= null && !"".equals(resAppHistory.getString("channeldeputy_certid")))){
										// Personal channel, used only when no company is named but
										// both a deputy name and certificate ID are. The same
										// flags are set from the classification-'33' channel and
										// type-6 records with classification '3'.
										ApplicationHistory.setChannelRefuseFlag("0");//渠道拒绝名单
										ApplicationHistory.setChannelSuspectedFlag("0");//渠道怀疑名单

										String channelCodes = Sqlca.getString("select CHANNELCODE from sale_channel  where CHANNELCLASSIFICATION='33' and FIRSTCONTACT='"+resAppHistory.getString("channeldeputy_name")+"' and CERTID='"+resAppHistory.getString("channeldeputy_certid")+"'");
										if(channelCodes != null){
											System.out.println("其它（个人）渠道："+channelCodes);
										}
										String[] channelCodecomAttributeValFlags = Sqlca.getStringArray("select ATTRIBUTEVAL from customer_xiaoxiao  cx where CHANNELCODE='"+channelCodes+"' and CustomerType = '6' and ChannelClassIfication='3' and STATUS1='1'");
										
										if(channelCodecomAttributeValFlags.length > 0){
											for (int i = 0; i < channelCodecomAttributeValFlags.length; i++) {
												String channelCodeattributeValFlag = channelCodecomAttributeValFlags[i];
												if(channelCodeattributeValFlag != null && !"".equals(channelCodeattributeValFlag)){
													if("010".equals(channelCodeattributeValFlag)){
														ApplicationHistory.setChannelRefuseFlag("1");
														System.out.println("其它（个人）渠道是我司拒绝黑名单");
													}
												
													if("020".equals(channelCodeattributeValFlag)){
														ApplicationHistory.setChannelSuspectedFlag("1");
														System.out.println("其它（个人）渠道是我司谨慎黑名单");
													}
												}
											}
										}							
									}
						
						//客户经理
						if(resAppHistory.getString("operateuserid")!= null && !"".equals(resAppHistory.getString("operateuserid"))){
							// Customer manager flags come from active type-5 records keyed by the
							// operating user: '010' sets refuse and '020' sets suspected.
							ApplicationHistory.setCusMgrRefuseFlag("0");//客户经理拒绝标志
							ApplicationHistory.setCusMgrSuspectedFlag("0");//客户经理怀疑标志
							String[] attributeValFlags = Sqlca.getStringArray("select AttributeVal from customer_xiaoxiao  cx where cx.saleserialno = '"+resAppHistory.getString("operateuserid")+"' and cx.status1 = '1' and CustomerType = '5'");
								
								if(attributeValFlags.length > 0){
								
									for (int i = 0; i < attributeValFlags.length; i++) {
									
										String attributeValFlag = attributeValFlags[i];
										System.out.println("客户经理AttributeVal======"+attributeValFlags[i]);
										if(attributeValFlag != null && !"".equals(attributeValFlag)){
										
											if("010".equals(attributeValFlag)){
												ApplicationHistory.setCusMgrRefuseFlag("1");
												System.out.println("010客户经理是我司谨慎黑名单");
											}
										
											if("020".equals(attributeValFlag)){
												ApplicationHistory.setCusMgrSuspectedFlag("1");
												System.out.println("020客户经理是我司谨慎黑名单");
											}
										}
									}
								}
							}
						// The standard channel's corporation name. A name containing '其他' skips
						// the block below.
						String corpname =DataConvert.toString(Sqlca.getString("select sc.corpname from sale_channel sc where sc.channelcode = '"+DataConvert.toString(resAppHistory.getString("channel"))+"'"));
						
						//标准渠道
						if(resAppHistory.getString("channel")!= null && !"".equals(resAppHistory.getString("channel")) && !corpname.contains("其他")){
							// This block resets the channel flags to '0' before checking again.
							// For a standard channel it therefore replaces whatever the company or
							// personal checks set above. Example: a company channel on the refuse
							// list followed by a clean standard channel ends with
							// ChannelRefuseFlag '0'.
							ApplicationHistory.setChannelRefuseFlag("0");//渠道拒绝标志
							ApplicationHistory.setChannelSuspectedFlag("0");//渠道怀疑标志
							String[] attributeValFlags = Sqlca.getStringArray("select AttributeVal from customer_xiaoxiao  cx where cx.channelcode = '"+resAppHistory.getString("channel")+"' and cx.status1 = '1' and CustomerType = '6'");
								
								if(attributeValFlags.length > 0){
								
									for (int i = 0; i < attributeValFlags.length; i++) {
									
										String attributeValFlag = attributeValFlags[i];
										System.out.println("渠道AttributeVal======"+attributeValFlags[i]);
										if(attributeValFlag != null && !"".equals(attributeValFlag)){
										
											if("010".equals(attributeValFlag)){
												ApplicationHistory.setChannelRefuseFlag("1");
												System.out.println("010其它渠道是我司谨慎黑名单");
											}
										
											if("020".equals(attributeValFlag)){
												ApplicationHistory.setChannelSuspectedFlag("1");
												System.out.println("020其它渠道是我司谨慎黑名单");
											}
										}
									}
								}
							}
						//谨慎标志
						if(serialno != null&&!"".equals(serialno) && ("012".equals(callNode)||"013".equals(callNode)||"014".equals(callNode))){
							// Only at callNodes '012', '013' and '014'. CautionInfo is '1' when
							// the record's cautioninfo is '1' and '0' otherwise; other nodes leave
							// it unset.
							String cautionInfo = DataConvert.toString(Sqlca.getString("select cautioninfo from AHEADWILL_INFO where serialno = '"+serialno+"'"));
							if(cautionInfo != null&&"1".equals(cautionInfo)){
								ApplicationHistory.setCautionInfo("1");
							}else{
								ApplicationHistory.setCautionInfo("0");
							}
						}
						
						// The previous application's decision codes joined with '@': flow opinion
						// code, aheadwill_info reason code, put-out reason code, the fixed 'XD001'
						// when flag is '06', and declined rule reason codes. All sources are
						// outer-joined, and changeturnCode drops the empty parts, so 'X@@Y@'
						// becomes 'X@Y'.
						String latelyApproveCode = changeturnCode(DataConvert.toString(Sqlca.getString("select ( f.approvecode || '@' || ai.reasoncode || '@' || bp.reasoncode || (case when flag = '06' then '@XD001@' else '' end) || '@' || r.reasoncode )  as LastApproveCode from (select applyserialno,ReasonCode from business_putout  where ReasonCode is not null) bp "
								+ ",aheadwill_info ai,(select ft.objectno as objectno ,FO.REASONCODE2 as ApproveCode from flow_task FT, Flow_Opinion FO "
								+ "where FT.flowno = 'CB0050' and FT.phaseno = '2000' and FT.RelativeserialNo = FO.SerialNo "
								+ "and FO.ObjectNo = FT.Objectno and FO.objecttype = 'CBCreditApply') f,(select r.applyserialno as applyserialno, r.reasoncode as reasoncode from ruledecision r, "
								+ "decisionresponse d where r.decisionresponseserialno = d.serialno and r.ruledecisionresult = 'D' and d.isrecent = '1') r where ai.serialno = f.objectno(+)  and ai.serialno = bp.applyserialno(+) "
								+ " and ai.serialno = r.applyserialno(+) "
								+ " and ai.serialno = '"+lstApplicationNumber+"'")));
						if(latelyApproveCode != null && !"".equals(latelyApproveCode)){
							ApplicationHistory.setApproveCode(latelyApproveCode);//最近一次审批结论，用@分隔
						}
												
						// Reason codes from the previous application's latest survey report,
						// joined with '@' and compacted the same way.
						String  latelyInvestigateReasonCode = changeturnCode(DataConvert.toString(Sqlca.getString(" select  OPERATETRUTH || '@' || OPERATESTATUS || '@' || HIDDENRISK  || '@' ||  SERVICEINVESTMENT || '@' || CASHFLOW || '@' || OPERATIONSTABILITY || '@' || OTHEREXCEPTION as ReasonCode  "
								+ "from Survey_Report "
								+ "where serialno = (select max(serialno) from Survey_Report  where RelativeSerialNo = '"+lstApplicationNumber+"')  ")));
						if(latelyInvestigateReasonCode != null && !"".equals(latelyInvestigateReasonCode)){
							ApplicationHistory.setInvesReasonCode(latelyInvestigateReasonCode);//最近一次调查反馈原因码，用@分隔
						}
					
						// Previous outcome, decided by the furthest stage reached. A put-out row
						// gives step '4', failing when its status is '2'. Otherwise a
						// Business_Apply row gives step '2', failing on 'R'. Otherwise the step is
						// '1', failing when the aheadwill_info flag is one of the listed codes.
						// CodeType '1' means failure and '2' success.
						if(lstApplicationNumber!=null && !"".equals(lstApplicationNumber)){
							if(DataConvert.toDouble(Sqlca.getString(" select Count(*) from Business_putout  bp where bp.applyserialno = '"+lstApplicationNumber+"' ")) > 0.0){
								ApplicationHistory.setFlowStep("4");//放款
								String PutOutStatus = DataConvert.toString(Sqlca.getString(" select PutOutStatus from Business_putout  bp where bp.applyserialno = '"+lstApplicationNumber+"' "));
								if("2".equals(PutOutStatus)){
									ApplicationHistory.setCodeType("1");//失败
								}else{
									ApplicationHistory.setCodeType("2");//成功
								}
							}
							
							else if(DataConvert.toDouble(Sqlca.getString(" select Count(*) from Business_Apply  ba where ba.serialno = '"+lstApplicationNumber+"' ")) > 0.0){
								ApplicationHistory.setFlowStep("2");//审批
								String approveResult = DataConvert.toString(Sqlca.getString(" select approveresult from Business_Apply  ba where ba.serialno = '"+lstApplicationNumber+"' "));
								if("R".equals(approveResult)){
									ApplicationHistory.setCodeType("1");//失败
								}else{
									ApplicationHistory.setCodeType("2");//成功
								}
							}else{
								ApplicationHistory.setFlowStep("1");//进件
								if(DataConvert.toDouble(Sqlca.getString(" select Count(*) from AheadWill_Info  ai where ai.serialno = '"+lstApplicationNumber+"' and ai.flag in ('06','07','09','10','11','14','15')")) > 0.0){
									ApplicationHistory.setCodeType("1");//失败
								}else{
									ApplicationHistory.setCodeType("2");//成功
								}
							}
							// Interception check. It starts if a recent declined or 'SX%' rule
							// exists outside nodes '013' and '014'. Step '5' failure follows if
							// such a rule also exists outside node '011', or else if the task at
							// the lowest relativeserialno of the system's phase-'2000' 'CB0050'
							// tasks belongs to 'OPS'. Example: a decline only at node '011' leaves
							// the OPS check to decide.
							if(DataConvert.toDouble(Sqlca.getString("select count(*) from decisionresponse di,ruledecision r where di.serialno = r.decisionresponseserialno and ( r.ruledecisionresult  = 'D' or  reasoncode  like 'SX%'  ) and di.isrecent = '1' and di.enginenode not in ('013','014')  and r.applyserialno = '"+lstApplicationNumber+"'")) > 0.0){
								
								if(DataConvert.toDouble(Sqlca.getString("select count(*) from decisionresponse di,ruledecision r where di.serialno = r.decisionresponseserialno and ( r.ruledecisionresult  = 'D' or  reasoncode  like 'SX%'  ) and di.isrecent = '1' and di.enginenode not in ('011','013','014')  and r.applyserialno = '"+lstApplicationNumber+"'")) > 0.0){
									ApplicationHistory.setFlowStep("5");//拦截件
									ApplicationHistory.setCodeType("1");//失败
								}
								else if(DataConvert.toDouble(Sqlca.getString("select count(1) from flow_task f where f.userid = 'OPS' and f.serialno = (select min(ft.relativeserialno) from flow_task ft where ft.flowno = 'CB0050' and ft.phaseno = '2000' and ft.userid = 'system'  and ft.objectno = '"+lstApplicationNumber+"')")) > 0.0){
									ApplicationHistory.setFlowStep("5");//拦截件
									ApplicationHistory.setCodeType("1");//失败
								}
							}
						}
						
						// The previous application's employee type, copied when present.
						String employeetype = DataConvert.toString(Sqlca.getString(" select Employeetype from aheadwill_info  ai where ai.serialno = '"+lstApplicationNumber+"' "));
						if(employeetype != null && !"".equals(employeetype)){
							ApplicationHistory.setEmployeetype(DataConvert.toString(employeetype));
						}
						list.add(ApplicationHistory);
					}
				}
			}
		
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(resAppHistory != null){//关闭结果集和声明
				try{
					resAppHistory.close();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		
		return list;
	}
	
	/**
	 * A single-entry variant of the history. It holds the previous application's flow opinion
	 * code, its survey reason codes, its flow step and outcome under the same rules as
	 * getApplicationHistory, and its employee type. It applies no interception check and no '@'
	 * compaction.
	 */
	public List<ApproveCodeHistory> getApproveCodeHistory(String flag,String serialno,String lstApplicationNumber,Transaction Sqlca) {
		List<ApproveCodeHistory> list = new ArrayList<ApproveCodeHistory>();
		ASResultSet resAppHistory = null;
		try{
			String latelyApproveCode = DataConvert.toString(Sqlca.getString("  select  FO.REASONCODE2 as ApproveCode from  flow_task FT,Flow_Opinion FO  where  FT.flowno='CB0050' and FT.objectno='"+lstApplicationNumber+"' and  FT.phaseno='2000' and FT.RelativeserialNo=FO.SerialNo and FO.ObjectNo=FT.Objectno and FO.objecttype='CBCreditApply'"));
			ApproveCodeHistory ApplicationHistory = new ApproveCodeHistory();
			if(latelyApproveCode != null && !"".equals(latelyApproveCode)){
				ApplicationHistory.setApproveCode(latelyApproveCode);//最近一次审批结论
			}
			// Here the reason columns are joined without separators, unlike getApplicationHistory.
			String latelyInvestigateReasonCode = DataConvert.toString(Sqlca.getString(" select  OPERATETRUTH || OPERATESTATUS || HIDDENRISK || SERVICEINVESTMENT||CASHFLOW||OPERATIONSTABILITY ||OTHEREXCEPTION as ReasonCode  from Survey_Report  where RelativeSerialNo = '"+lstApplicationNumber+"'  "));
			if(latelyInvestigateReasonCode != null && !"".equals(latelyInvestigateReasonCode)){
				ApplicationHistory.setInvesReasonCode(latelyInvestigateReasonCode);//最近一次调查反馈原因码
			}
			if(lstApplicationNumber!=null && !"".equals(lstApplicationNumber)){
				if(DataConvert.toDouble(Sqlca.getString(" select Count(*) from Business_putout  bp where bp.applyserialno = '"+lstApplicationNumber+"' ")) > 0.0){
					ApplicationHistory.setFlowStep("4");//放款
					String PutOutStatus = DataConvert.toString(Sqlca.getString(" select PutOutStatus from Business_putout  bp where bp.applyserialno = '"+lstApplicationNumber+"' "));
					if("2".equals(PutOutStatus)){
						ApplicationHistory.setCodeType("1");//失败
					}else{
						ApplicationHistory.setCodeType("2");//成功
					}
				}
				
				else if(DataConvert.toDouble(Sqlca.getString(" select Count(*) from Business_Apply  ba where ba.serialno = '"+lstApplicationNumber+"' ")) > 0.0){
					ApplicationHistory.setFlowStep("2");//审批
					String approveResult = DataConvert.toString(Sqlca.getString(" select approveresult from Business_Apply  ba where ba.serialno = '"+lstApplicationNumber+"' "));
					if("R".equals(approveResult)){
						ApplicationHistory.setCodeType("1");//失败
					}else{
						ApplicationHistory.setCodeType("2");//成功
					}
				}else{
					ApplicationHistory.setFlowStep("1");//进件
					if(DataConvert.toDouble(Sqlca.getString(" select Count(*) from AheadWill_Info  ai where ai.serialno = '"+lstApplicationNumber+"' and ai.flag in ('06','07','09','10','11','14','15')")) > 0.0){
						ApplicationHistory.setCodeType("1");//失败
					}else{
						ApplicationHistory.setCodeType("2");//成功
					}
				}
			}
			String Employeetype = DataConvert.toString(Sqlca.getString(" select Employeetype from aheadwill_info  ai where ai.serialno = '"+lstApplicationNumber+"' "));
			if(Employeetype != null && !"".equals(Employeetype)){
				ApplicationHistory.setEmployeetype(DataConvert.toString(Employeetype));
			}
			
			list.add(ApplicationHistory);
		
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(resAppHistory != null){//关闭结果集和声明
				try{
					resAppHistory.close();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		
		return list;
	}

	/**
	 * Builds the applicant entries: type, name, ID and phone, plus the score-request flag, the
	 * office telephone, the owner loan history and the applicant history for each row.
	 */
	public List<Applicant> getApplicant(String flag,String serialno,String lstApplicationNumber,Transaction Sqlca) {
		List<Applicant> list = new ArrayList<Applicant>();
		
		String dspmSql = " select  '1'  as ApplicationType,CustomerName as Customername,CertID  as ID ,CertType as Certtype ,MobileTelePhone as Cell,isficoscorewanted as FicoScoreWanted from aheadwill_info ai where ai.serialno = '"+serialno+"' ";
		String dispSql;
		// Only callNode '001' reads ind_info through apply_loan_info. At other nodes the 'DISP'
		// text is the same aheadwill_info text as for 'DSPM'.
		if("001".equals(callNode)){
			dispSql = " select '1'  as ApplicationType,ii.fullname as CustomerName, ii.certtype as Certtype, ii.certid as ID, ii.mobiletelephone as Cell,'' as FicoScoreWanted from apply_loan_info al,ind_info ii where al.customerid = ii.customerid and al.serialno = '"+serialno+"'";
		}else{
			dispSql = dspmSql;
		}
		
		ASResultSet resApplicant = null;
		try{
			if (flag != null){
				if(("DISP".equals(flag)&&(!"".equals(dispSql)))||("DSPM".equals(flag)&&(!"".equals(dspmSql)))){
					if ("DISP".equals(flag)){
						// A 'DISP' record related to an 'A' serial also uses the aheadwill_info
						// text.
						String queryOrgID = DataConvert.toString(Sqlca.getString("select ai.dspcrelativeserialno from aheadwill_info ai  where ai.serialno = '"+serialno+"'"));
						if(queryOrgID != null && !"".equals(queryOrgID)&&queryOrgID.startsWith("A")){
							resApplicant = Sqlca.getASResultSet(dspmSql);
						}else{
							resApplicant = Sqlca.getASResultSet(dispSql);
						}
					}else if ("DSPM".equals(flag)){
						resApplicant = Sqlca.getASResultSet(dspmSql);
					}

					while(resApplicant.next()){
						Applicant applicant = new Applicant();
						
						if(resApplicant.getString("ApplicationType") != null && !"".equals(resApplicant.getString("ApplicationType")) ){
							applicant.setApplicationType(DataConvert.toString(resApplicant.getString("ApplicationType")));
						}
						
						if(resApplicant.getString("Customername") != null && !"".equals(resApplicant.getString("Customername")) ){
							applicant.setCustomername(DataConvert.toString(resApplicant.getString("Customername")));
						}
						
						if(resApplicant.getString("Certtype") != null && !"".equals(resApplicant.getString("Certtype")) ){
							applicant.setCerttype(DataConvert.toString(resApplicant.getString("Certtype")));
						}
						
						if(resApplicant.getString("ID") != null && !"".equals(resApplicant.getString("ID")) ){
							applicant.setId(DataConvert.toString(resApplicant.getString("ID")));
						}
						
						if(resApplicant.getString("Cell") != null && !"".equals(resApplicant.getString("Cell"))  ){
							applicant.setCell(DataConvert.toString(resApplicant.getString("Cell")));
						}

						// Re-read from aheadwill_info for each row, so the flag is filled even
						// when the chosen text leaves that column empty.
						String ficoScoreWanted = Sqlca.getString("select ai.isficoscorewanted from aheadwill_info ai where ai.serialno = '"+serialno+"' ");
						applicant.setFicoScoreWanted(DataConvert.toString(ficoScoreWanted));
						
						// CorpArea followed by WorkTel, read through the Business_Apply customer
						// of this serial.
						String officeTel = DataConvert.toString(Sqlca.getString("select CorpArea||WorkTel as tel from business_apply ba,ind_info ii where ba.customerid=ii.customerid and  ba.serialno = '"+serialno+"' "));
						applicant.setOfficeTel(DataConvert.toString(officeTel));

						// Both nested lists are rebuilt for each applicant row with the same
						// arguments, so every row carries the same history.
						List<OwnerLoanHistory> ownerLoanHistory = getOwnerLoanHistory(flag, serialno, Sqlca);
						if(ownerLoanHistory != null && ownerLoanHistory.size() > 0 ){
							applicant.setOwnerLoanHistory(ownerLoanHistory);
						}
						
						List<ApplicatHistory> applicatHistory = getApplicatHistory(flag, serialno,lstApplicationNumber,Sqlca);
						if(applicatHistory != null && applicatHistory.size() > 0 ){
							applicant.setApplicatHistory(applicatHistory);
						}
						
						list.add(applicant);
					}
				}
			}
		
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(resApplicant != null){//关闭结果集和声明
				try{
					resApplicant.close();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		return list;
	}

	
	public List<TongdunInfo> getTongdunInfo(String flag,String serialno,Transaction Sqlca) {
		List<TongdunInfo> list = new ArrayList<TongdunInfo>();
		
		String dispSql = "";
		String dspmSql = "";
		
		ASResultSet resTongdunInfo = null;
		try{
			if (flag != null){
				if(("DISP".equals(flag)&&(!"".equals(dispSql)))||("DSPM".equals(flag)&&(!"".equals(dspmSql)))){
					if ("DISP".equals(flag)){
						resTongdunInfo = Sqlca.getASResultSet(dispSql);
					}else if("DSPM".equals(flag)){
						resTongdunInfo = Sqlca.getASResultSet(dspmSql);
					}
					
					while(resTongdunInfo.next()){
						
						TongdunInfo tongdunInfo = new TongdunInfo();
						
						if(resTongdunInfo.getString("RuleCode") != null && !"".equals(resTongdunInfo.getString("RuleCode")) ){
							tongdunInfo.setRuleCode(DataConvert.toString(resTongdunInfo.getString("RuleCode")));
						}
						
						if(resTongdunInfo.getString("CourtDeadbeatList") != null && !"".equals(resTongdunInfo.getString("CourtDeadbeatList")) ){
							tongdunInfo.setCourtDeadbeatList(DataConvert.toString(resTongdunInfo.getString("CourtDeadbeatList")));
						}
						
						if(resTongdunInfo.getString("CyberLoanBlackList") != null && !"".equals(resTongdunInfo.getString("CyberLoanBlackList")) ){
							tongdunInfo.setCyberLoanBlackList(DataConvert.toString(resTongdunInfo.getString("CyberLoanBlackList")));
						}

						if(resTongdunInfo.getString("OutContactList") != null && !"".equals(resTongdunInfo.getString("OutContactList")) ){
							tongdunInfo.setOutContactList(DataConvert.toString(resTongdunInfo.getString("OutContactList")));
						}
						
						if(resTongdunInfo.getString("CorporationDeadbeatList") != null && !"".equals(resTongdunInfo.getString("CorporationDeadbeatList")) ){
							tongdunInfo.setCorporationDeadbeatList(DataConvert.toString(resTongdunInfo.getString("CorporationDeadbeatList")));
						}
					}
				}
			}
		
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(resTongdunInfo != null){//关闭结果集和声明
				try{
					resTongdunInfo.close();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		
		return list;
	}
	
	public List<CrediteaseInfo> getCrediteaseInfo(String flag,String serialno,Transaction Sqlca) {
		List<CrediteaseInfo> list = new ArrayList<CrediteaseInfo>();
		
		String dispSql = "";
		String dspmSql = "";
		
		ASResultSet resCrediteaseInfo = null;
		try{
			if (flag != null){
				if(("DISP".equals(flag)&&(!"".equals(dispSql)))||("DSPM".equals(flag)&&(!"".equals(dspmSql)))){
					if ("DISP".equals(flag)){
						resCrediteaseInfo = Sqlca.getASResultSet(dispSql);
					}else if ("DSPM".equals(flag)){
						resCrediteaseInfo = Sqlca.getASResultSet(dspmSql);
					}
					while(resCrediteaseInfo.next()){
						CrediteaseInfo crediteaseInfo = new CrediteaseInfo();
						
						if(resCrediteaseInfo.getString("LoanStatus") != null && !"".equals(resCrediteaseInfo.getString("LoanStatus"))){
							crediteaseInfo.setLoanStatus(DataConvert.toString(resCrediteaseInfo.getString("LoanStatus")));
						}
						
						if(!"".equals(crediteaseInfo.getLoanStatus())){
							list.add(crediteaseInfo);
						}
					}
				}
			}
		
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(resCrediteaseInfo != null){//关闭结果集和声明
				try{
					resCrediteaseInfo.close();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		
		return list;
	}
		
	/**
	 * Builds one owner loan history entry. dispSql is empty, so only 'DSPM' produces it. The
	 * refuse-list flag and total balance are always read. The overdue and balance aggregates and
	 * the latest put-out figures come from Owner_Loan_History rows whose inputdate equals today's
	 * OS day; without such rows the 0.0 defaults remain.
	 */
	public List<OwnerLoanHistory> getOwnerLoanHistory(String flag,String serialno,Transaction Sqlca) {
			List<OwnerLoanHistory> list = new ArrayList<OwnerLoanHistory>();
			
			String dispSql = "";
			// Outer join, so a certificate ID not on refuse_list gives '0'. A RefuseFlag of '是'
			// gives '1'.
			String dspmSql = "select (case  when rl.RefuseFlag ='是' then '1' else '0'  end )  as RefusedList from refuse_list rl,aheadwill_info ai  where ai.certid = rl.certid(+) " 
					+ "and ai.serialno = '"+serialno+"' ";
			
			ASResultSet resOwnerLoanHistory = null;
			ASResultSet resOwnerLoanHistory1 = null;
			try{
				String certId = Sqlca.getString("select certid from aheadwill_info where serialno = '"+serialno+"' " );
				if (flag != null){
					if(("DISP".equals(flag)&&(!"".equals(dispSql)))||("DSPM".equals(flag)&&(!"".equals(dspmSql)))){
						OwnerLoanHistory ownerLoanHistory = new OwnerLoanHistory();
						ownerLoanHistory.setRefusedList(DataConvert.toString(Sqlca.getString(dspmSql)));//拒绝名单标志
						// Amount fields start at 0.0, so they are sent even when no history rows
						// exist.
						ownerLoanHistory.setManagedLoanBalance(0.0);
						ownerLoanHistory.setLatOwnerLoanAMT(0.0);
						ownerLoanHistory.setLatOwnerLoanPMT(0.0);
						ownerLoanHistory.setOwnerLoanBalanceCol(0.0);
						// Sums normal plus overdue balance over every customer ID that shares this
						// certificate, counting rows with commonflag '1' or null. nvl gives 0 when
						// there are none.
						ownerLoanHistory.setOwnerLoanBalance(Sqlca.getDouble("select nvl(sum(lb.normalbalance + lb.overduebalance), 0) from loan_balance lb where lb.customerid  in (select ii.customerid from ind_info ii where ii.certid = '"+certId+"') and (lb.commonflag ='1' or lb.commonflag is null)"));
						
						// The snapshot queries below run only for a non-empty certificate ID.
						if(certId != null && !"".equals(certId)){
							// Balances are summed, and day or month counts take the maximum over
							// the certificate's rows. For example, rows with OdDaysL6 of 5 and 12
							// give 12.
							String sqlOwnerloan = "select sum(nvl(oh.ownerloanbalance, 0)) as OwnerLoanBalance, max(nvl(oh.ownerloanoddays,0)) as OwnerLoanOdDays, sum(nvl(oh.managedloanbalance,0)) as ManagedLoanBalance, max(nvl(oh.oddaysl24,0)) as OdDaysL24, max(nvl(oh.oddaysl12,0))   as OdDaysL12, max(nvl(oh.oddaysl6,0))  as OdDaysL6, max(nvl(oh.odm1l24,0))  as OdM1L24, max(nvl(oh.odm1l12,0)) as OdM1L12, max(nvl(oh.odm1l6,0)) as OdM1L6, max(nvl(oh.unsettledlomob,0))  as UnsettledLoMOB from Owner_Loan_History oh where oh.certid = '"
									+ certId + "' and oh.inputdate = '" + DateTools.getCurrentOSDay() + "' group by  oh.certid";
							resOwnerLoanHistory1 = Sqlca.getASResultSet(sqlOwnerloan);
							if(resOwnerLoanHistory1.next()){
								if(resOwnerLoanHistory1.getString("OwnerLoanOdDays") != null && !"".equals(resOwnerLoanHistory1.getString("OwnerLoanOdDays"))){
									ownerLoanHistory.setOwnerLoanOdDays(DataConvert.toDouble(resOwnerLoanHistory1.getString("OwnerLoanOdDays")));
								}
								if(resOwnerLoanHistory1.getString("ManagedLoanBalance") != null && !"".equals(resOwnerLoanHistory1.getString("ManagedLoanBalance"))){
									ownerLoanHistory.setManagedLoanBalance(DataConvert.toDouble(resOwnerLoanHistory1.getString("ManagedLoanBalance")));
								}
								if(resOwnerLoanHistory1.getString("OdDaysL24") != null && !"".equals(resOwnerLoanHistory1.getString("OdDaysL24"))){
									ownerLoanHistory.setOdDaysL24(resOwnerLoanHistory1.getString("OdDaysL24"));
								}
								if(resOwnerLoanHistory1.getString("OdDaysL12") != null && !"".equals(resOwnerLoanHistory1.getString("OdDaysL12"))){
									ownerLoanHistory.setOdDaysL12(resOwnerLoanHistory1.getString("OdDaysL12"));
								}
								if(resOwnerLoanHistory1.getString("OdDaysL6") != null && !"".equals(resOwnerLoanHistory1.getString("OdDaysL6"))){
									ownerLoanHistory.setOdDaysL6(resOwnerLoanHistory1.getString("OdDaysL6"));
								}
								if(resOwnerLoanHistory1.getString("OdM1L24") != null && !"".equals(resOwnerLoanHistory1.getString("OdM1L24"))){
									ownerLoanHistory.setOdM1L24(resOwnerLoanHistory1.getString("OdM1L24"));
								}
								if(resOwnerLoanHistory1.getString("OdM1L12") != null && !"".equals(resOwnerLoanHistory1.getString("OdM1L12"))){
									ownerLoanHistory.setOdM1L12(resOwnerLoanHistory1.getString("OdM1L12"));
								}
								if(resOwnerLoanHistory1.getString("OdM1L6") != null && !"".equals(resOwnerLoanHistory1.getString("OdM1L6"))){
									ownerLoanHistory.setOdM1L6(resOwnerLoanHistory1.getString("OdM1L6"));
								}
								if(resOwnerLoanHistory1.getString("UnsettledLoMOB") != null && !"".equals(resOwnerLoanHistory1.getString("UnsettledLoMOB"))){
									ownerLoanHistory.setUnsettledLoMOB(resOwnerLoanHistory1.getString("UnsettledLoMOB"));
								}
							}
							
							// Latest loan: the rows with the greatest putoutdate in today's
							// snapshot. Only the first such row is read.
							String sqlLatownerLoan = "select oh.latownerloanamt as LatOwnerLoanAMT, oh.latownerloanpmt as LatOwnerLoanPMT from Owner_Loan_History oh where oh.putoutdate in (select max(putoutdate) from Owner_Loan_History ohh where ohh.certid = '"
									+ certId + "'  and ohh.inputdate = '" + DateTools.getCurrentOSDay() + "')   and oh.certid = '" + certId
									+ "'   and oh.inputdate = '" + DateTools.getCurrentOSDay() + "'";
							resOwnerLoanHistory = Sqlca.getASResultSet(sqlLatownerLoan);
							if(resOwnerLoanHistory.next()){
								if(resOwnerLoanHistory.getString("LatOwnerLoanAMT") != null && !"".equals(resOwnerLoanHistory.getString("LatOwnerLoanAMT"))){
									ownerLoanHistory.setLatOwnerLoanAMT(DataConvert.toDouble(resOwnerLoanHistory.getString("LatOwnerLoanAMT")));//最近放款金额
								}
								if(resOwnerLoanHistory.getString("LatOwnerLoanPMT") != null && !"".equals(resOwnerLoanHistory.getString("LatOwnerLoanPMT"))){
									ownerLoanHistory.setLatOwnerLoanPMT(DataConvert.toDouble(resOwnerLoanHistory.getString("LatOwnerLoanPMT")));
								}
							}
						}
						
						list.add(ownerLoanHistory);
					}
				}
			
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				if(resOwnerLoanHistory1 != null){//关闭结果集和声明
					try{
						resOwnerLoanHistory1.close();
					}catch(Exception e){
						e.printStackTrace();
					}
				}

				if(resOwnerLoanHistory != null){//关闭结果集和声明
					try{
						resOwnerLoanHistory.close();
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
			
			return list;
	}

	/**
	 * Produces at most one entry: job titles over 45, 60 and 90 days, the previous approval
	 * result, score refusal days, and refuse or suspect flags. The entry is created only when some
	 * part has data. dispSql is empty, so 'DISP' can fill only the job titles. Any exception skips
	 * the final add, and the list is then returned empty.
	 */
	public List<ApplicatHistory> getApplicatHistory(String flag,String serialno,String lstApplicationNumber,Transaction Sqlca) {
		List<ApplicatHistory> list = new ArrayList<ApplicatHistory>();
		
		String dispSql = "";
		ASResultSet resApplicatHistory = null;
		FicoDerValue ficoDerValue = new FicoDerValue();
		ApplicatHistory applicatHistory = null;
		try{
			//近45、60、90天的岗位信息
			String l45DJobInfo = ficoDerValue.getPostTitle(serialno, Sqlca, "45");
			String l60DJobInfo = ficoDerValue.getPostTitle(serialno, Sqlca, "60");
			String l90DJobInfo = ficoDerValue.getPostTitle(serialno, Sqlca, "90");
			if(!"".equals(l45DJobInfo) || !"".equals(l60DJobInfo) || !"".equals(l90DJobInfo)){
				if(applicatHistory == null){
					applicatHistory = new ApplicatHistory();
				}
				if(!"".equals(l45DJobInfo)){
					applicatHistory.setL45DJobInfo(l45DJobInfo);
				}
				if(!"".equals(l60DJobInfo)){
					applicatHistory.setL60DJobInfo(l60DJobInfo);
				}
				if(!"".equals(l90DJobInfo)){
					applicatHistory.setL90DJobInfo(l90DJobInfo);
				}
			}
			
			String latelyApproveResult;
			// Previous result: '3' when any rule decision of the previous serial has a reason
			// starting 'SX'. Otherwise Business_Apply 'P' gives '1', 'R' gives '2', and anything
			// else gives ''.
			if(Integer.parseInt(DataConvert.toString(Sqlca.getString("select count(1) from ruledecision  where reasoncode  like 'SX%' and applyserialno = '"+ lstApplicationNumber +"'"))) >= 1){//拦截件
				latelyApproveResult = "3";
			}else{
				latelyApproveResult = DataConvert.toString(Sqlca.getString(" select (case when BA.ApproveResult = 'P' then '1' when BA.ApproveResult = 'R' then '2' else '' end) as LatelyApproveResult  from Business_Apply BA where BA.SerialNo='"+ lstApplicationNumber +"' "));
			}
			
			// Outer join to customer_xiaoxiao by certificate ID. DenyNature '1' gives
			// AppRefuseFlag '1', '2' gives AppSuspectedFlag '1', and no match gives '0' for both.
			// Only the first joined row is read.
			String dspmSql = "select  (case when cx.DenyNature= '1' then '1' else '0' end) as AppRefuseFlag,(case when cx.DenyNature= '2' then '1' else '0' end) as AppSuspectedFlag from aheadwill_info BA, customer_xiaoxiao cx where ba.certid = cx.certid(+) and BA.Serialno = '"+serialno+"'";
			if (flag != null){
				if(("DISP".equals(flag)&&(!"".equals(dispSql)))||("DSPM".equals(flag)&&(!"".equals(dspmSql)))){
					if ("DISP".equals(flag)){
						resApplicatHistory = Sqlca.getASResultSet(dispSql);
					}else if ("DSPM".equals(flag)){
						resApplicatHistory = Sqlca.getASResultSet(dspmSql);
					}
					if(resApplicatHistory.next()){
						if(applicatHistory == null){
							applicatHistory = new ApplicatHistory();
						}
						if(latelyApproveResult != null && !"".equals(latelyApproveResult)){
							applicatHistory.setLatelyApproveResult(DataConvert.toString(latelyApproveResult));
						}
						// Score refusal days come from getAllLatelyScoreRefuseDays for the
						// previous serial and are converted to a number when non-empty.
						String allLatelyScoreRefuseDays = ficoDerValue.getAllLatelyScoreRefuseDays(lstApplicationNumber, Sqlca);
						if(allLatelyScoreRefuseDays != null && !"".equals(allLatelyScoreRefuseDays)){
							applicatHistory.setLatelyScoreRefuseDays(DataConvert.toDouble(allLatelyScoreRefuseDays));
						}
						if(resApplicatHistory.getString("AppRefuseFlag") != null && !"".equals(resApplicatHistory.getString("AppRefuseFlag"))){
							applicatHistory.setAppRefuseFlag(DataConvert.toString(resApplicatHistory.getString("AppRefuseFlag")));
						}
						if(resApplicatHistory.getString("AppSuspectedFlag") != null && !"".equals(resApplicatHistory.getString("AppSuspectedFlag"))){
							applicatHistory.setAppSuspectedFlag(DataConvert.toString(resApplicatHistory.getString("AppSuspectedFlag")));
						}
					}
				}
			}
			// Nothing is added when neither the job titles nor the query row created an entry.
			if(applicatHistory != null){
				list.add(applicatHistory);
			}
		
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(resApplicatHistory != null){//关闭结果集和声明
				try{
					resApplicatHistory.close();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		return list;
	}
	
	// 去掉以@分隔的空段并重新用@拼接
	public String changeturnCode(String code){
		String result = "";
		StringBuffer buffer = new StringBuffer();
		String[] codes = code.split("@");
		for (int i = 0; i < codes.length; i++) {
			if(codes[i] != null && !"".equals(codes[i])){
				buffer.append(codes[i] + "@");
			}
		}
		if(!"".equals(buffer.toString()) && buffer.toString().endsWith("@")){
			result = buffer.toString().substring(0, buffer.toString().lastIndexOf("@"));
		}
		return result;
	}
	
	/**
	 * Copies display fields of the aheadwill_info record into ApplicantInfo. Area, channel and
	 * customer type names come from database functions in the query. The application time is
	 * inputdate, or GRAPINPUTDATE when that is null. With no row, the result is a fresh
	 * ApplicantInfo whose serial is not set.
	 */
	public ApplicantInfo findApplicantInfo(String flag,String serialno,Transaction Sqlca) {
		ApplicantInfo applicantInfo = new ApplicantInfo();
		ASResultSet resApplicantInfo = null;
		try{
			resApplicantInfo = Sqlca.getASResultSet("select CorpArea,WorkTel,customername,certid,Workcorp,getItemAllAreaCodeName('AreaCode', WorkProvinces) as WorkProvincesName,Workadd,Telephone,GETCHANNELNAME(Channel) ChannelName,Familyadd,Address,nvl(INPUTDATE,GRAPINPUTDATE) inputdate,getitemname('NewCustomerType', EMPLOYEETYPE) EMPLOYEETYPE,Detailedhouseadd, Mobiletelephone from aheadwill_info  where serialno = '"+serialno+"'");
			if(resApplicantInfo.next()){
				applicantInfo.setApplicationNumber(serialno);
				applicantInfo.setCorpArea(DataConvert.toString(resApplicantInfo.getString("CorpArea")));
				applicantInfo.setName(DataConvert.toString(resApplicantInfo.getString("customername")));
				applicantInfo.setCertId(DataConvert.toString(resApplicantInfo.getString("certid")));
				applicantInfo.setCustomerType(DataConvert.toString(resApplicantInfo.getString("EMPLOYEETYPE")));
				applicantInfo.setCompanyName(DataConvert.toString(resApplicantInfo.getString("Workcorp")));
				applicantInfo.setWorkplace(DataConvert.toString(resApplicantInfo.getString("Workadd")));
				applicantInfo.setWorkTel(DataConvert.toString(resApplicantInfo.getString("WorkTel")));
				applicantInfo.setApplicationTime(DataConvert.toString(resApplicantInfo.getString("inputdate")));
				applicantInfo.setTelephone(DataConvert.toString(resApplicantInfo.getString("Telephone")));
				applicantInfo.setChannel(DataConvert.toString(resApplicantInfo.getString("ChannelName")));
				applicantInfo.setWorkProvincesName(DataConvert.toString(resApplicantInfo.getString("WorkProvincesName")));
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(resApplicantInfo != null){//关闭结果集和声明
				try{
					resApplicantInfo.close();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		return applicantInfo;
	}
	
	/**
	 * Collects up to three phone numbers of relatives with type_relative '02', in SerialNo order,
	 * and sets unused slots to empty strings.
	 */
	public IndRelative findIndRelative(String flag,String serialno,Transaction Sqlca) {
		ASResultSet resIndRelative = null;
		IndRelative indRelative = null;
		try{
			resIndRelative = Sqlca.getASResultSet("select MobileTelephone from ind_relative where  type_relative = '02'  and ObjectNo = '"+serialno+"' order by SerialNo");
			int i = 1;
			indRelative = new IndRelative();
			// 最多取三位联系人手机号
			for(; resIndRelative.next() && i <= 3; i++){
				String mobileTelephone = DataConvert.toString(resIndRelative.getString("MobileTelephone"));
				if(i == 1){
					indRelative.setMobileTelephone1(mobileTelephone);
				}else if(i == 2){
					indRelative.setMobileTelephone2(mobileTelephone);
				}else{
					indRelative.setMobileTelephone3(mobileTelephone);
				}
			}
			// i = 1 blanks all three slots, 2 blanks the last two, 3 blanks the third, and 4
			// blanks none.
			if(i == 1){
				indRelative.setMobileTelephone1("");
				indRelative.setMobileTelephone2("");
				indRelative.setMobileTelephone3("");
			}else if(i == 2){
				indRelative.setMobileTelephone2("");
				indRelative.setMobileTelephone3("");
			}else if(i == 3){
				indRelative.setMobileTelephone3("");
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(resIndRelative != null){//关闭结果集和声明
				try{
					resIndRelative.close();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		System.out.println("========其他联系人手机号1:" + indRelative.getMobileTelephone1()
				+ "========其他联系人手机号2:" + indRelative.getMobileTelephone2()
				+ "========其他联系人手机号3:" + indRelative.getMobileTelephone3());
		return indRelative;
	}
	  
}

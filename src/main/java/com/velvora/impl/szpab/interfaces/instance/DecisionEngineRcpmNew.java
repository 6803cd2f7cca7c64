/*
 * Turns one ESB request into a list of loan scheme recommendations. It copies applicant inputs
 * into instance fields, checks the request, and then tries the schemes in a fixed order: active
 * credit, the housing-loan schemes 470, 471, 473 and 476, the car-loan schemes 475 and 474, then
 * 450, 460 and finally the regular 99/487. Each scheme pairs a check method with an execute
 * method. The check queries credit-report tables and fills the ObjectBean parameter string; the
 * execute method runs a rule engine once per loan term and adds a DecisionEngineBean to a shared
 * list. In auto mode ("1") every scheme is tried and the results are re-inserted into
 * XYD_YDZY_JCYQ; otherwise only the requested scheme runs and its row is updated. The return code
 * is written onto the ESBTransaction.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.account.entity.LoanBalance;
import com.velvora.account.listParameter.EngineActiveCredit;
import com.velvora.account.listParameter.EngineConventionNew;
import com.velvora.account.listParameter.EngineRelaLoanDecision;
import com.velvora.account.listParameter.ObjectBean;
import com.velvora.account.sysconfig.InterestRateConfig;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.DateTools;
import com.velvora.app.lending.bizlets.CalculateCustomerScore;
import com.velvora.app.lending.bizlets.CalculateRateQueryRecord;
import com.velvora.app.lending.bizlets.ScoreFlowPFK;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.ESBTransaction;
import com.velvora.impl.szpab.esb.FCRESBInstance;
import com.velvora.impl.szpab.interfaces.InputDataException;
import com.velvora.script.ScriptObject;
import com.dc.eai.data.Array;
import com.dc.eai.data.CompositeData;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

/**
 * 决策引擎接口
 */
public class DecisionEngineRcpmNew {
	
	/**
	 * These fields hold per-request state. getDataClause and checkMustMessage assign them, the
	 * check methods, checkInfo and setPS read them, and nothing resets them between calls on the
	 * same instance. A field a call does not reassign keeps whatever an earlier call left in it.
	 */
	private String RegionCodeFlag = "";//户籍所在地
	private String WorkAddFlag = "";//工作关系
	private String Degree = "";//学历
	private String EducationalFLag = "";//学历标识  1：全日制  2：非全日制
	/**
	 * Compared in months: checkNewLoan fails salaried applicants below 6, and checkMustMessage
	 * treats 0 or less as not entered.
	 */
	private int WorkTime = 0;//现单位工作时长
	private String OfficialShipLevel = "";//公务员级别
	/**
	 * Set only when MON_INCOME is present in the request. It feeds ApplySum, the income check
	 * thresholds and the PersonalIncomeMonthly parameter of every scheme.
	 */
	private double PersonalIncomeMonthly = 0.d;//月平均收入
	private String SocialInsuranceFlag = "";//社保缴存情况；1：有；0：无
	private double Salary = 0.0d;//近6个月的月均经营流水
	/**
	 * Months since company setup, read from COMPANY_SETUP_TERM. checkNewLoan rejects values under
	 * 12, and checkMustMessage treats 0 as not entered.
	 */
	private int IndustryAge = 0;//成立年限
	
	private String RegisterAddFlag = "";//企业注册地址是否在本地
	private String PlaceFlag = "";//是否有固定经营场所
	private String ConfirmTakingFlag = "";//近6个月月均经营流水标志
	/**
	 * Fixed at 10 and never reassigned in this class. It multiplies Salary in the self-employed
	 * ApplySum and is written as text to CONFIRMTAKINGS.
	 */
	private int ConfirmTakings = 10;//近6个月月均经营流水
	private String FamilyCountFlag = "";//当地家庭人口
	private double EquityPercent = 0.0d;//股权占比
	/**
	 * "1" is the only value the rules test. It lets checkInfo pass, counts as a house for the
	 * mid-grade rule, and, together with a local RegionCodeFlag, can move auto mode to scheme 487.
	 */
	private String FamilyStatus = "";//房产
	
	/**
	 * Assigned from the business date before any check runs. It is parsed with "/" replaced by
	 * "-", spliced into SQL with the YYYY/MM/DD mask, and stored as INPUTDATE or UPDATEDATE, so
	 * its text format must match all three uses.
	 */
	private String DeductDate = "";//当前系统日期
	/**
	 * Filled by checkActiveCredit from the customer_column row. Only executeActiveCredit copies it
	 * onto a result bean, so TYPE1 in the response is set only for the active-credit scheme.
	 */
	private String CustomerColumnType = "";//主动授信客户类型
	/**
	 * Several checks overwrite this message, and the last failure written wins. At the end of a
	 * manual run it becomes the F/000002 message; if nothing set it, a generic text is used
	 * instead.
	 */
	private String ErrorMes = "";//错误说明
	
	private static final String YES_FLAG = "1";//1：是
	private static final String NO_FLAG = "0";//0：否

	/**
	 * Entry point. It returns a map whose single key, ASMAINBODY_0740_LOAN_ARRAY, holds one map
	 * per produced scheme, and it writes the outcome codes onto transaction. If an exception
	 * occurs before the batch is written, the returned map is empty, because the key is only put
	 * after the commit.
	 */
	@SuppressWarnings("unused")
	public HashMap<String, ArrayList<HashMap<String, Object>>> getDataClause(CompositeData getDataClauseIn,
			ESBTransaction transaction,Transaction qlca) throws Exception {
		DecisionEngineMessageBean bean = new DecisionEngineMessageBean();
		// The bean is initialised from the request and the database connection before any field is
		// read. Every later check and execute method takes its identifiers and flags from this
		// bean.
		bean.init(getDataClauseIn, qlca);
		
		IndustryAge = DataConvert.toInt((String) ESBInstance.getValue(getDataClauseIn, "COMPANY_SETUP_TERM"));//成立年限（月）
		FamilyStatus = DataConvert.toString((String) ESBInstance.getValue(getDataClauseIn, "FAMILY_STATUS"));//是否有房产
		RegionCodeFlag = DataConvert.toString((String) ESBInstance.getValue(getDataClauseIn, "FLAG2"));//户籍所在地
		Degree = DataConvert.toString((String) ESBInstance.getValue(getDataClauseIn, "EDUCATION"));//学历
		WorkTime = DataConvert.toInt((String) ESBInstance.getValue(getDataClauseIn, "CLIENT_JOBYEARS"));//现单位工作时间（月）
		// MON_INCOME is cast to Double rather than converted, so the value must already be
		// numeric. The null test keeps the cast from unboxing a missing value, and the field then
		// keeps its earlier value.
		if (ESBInstance.getValue(getDataClauseIn, "MON_INCOME") != null) {
			PersonalIncomeMonthly = (Double) ESBInstance.getValue(getDataClauseIn, "MON_INCOME");//月收入
		}

		// INFO_ARRAY is a list of key/value structs, with ENG_CLIENT_SHORTNAME as the key and
		// ADD_MSG as the value. A repeated key keeps the last value. checkMustMessage later looks
		// up keys such as WorkAddFlag, Salary and EquityPercent in this map.
		Array infoArray = (Array)FCRESBInstance.getValue(getDataClauseIn,"INFO_ARRAY");
		HashMap<String, String> infoMap = new HashMap<String, String>();
				
		if (infoArray != null) {
			for(int i=0;i<infoArray.size();i++){
				CompositeData cd = infoArray.getStruct(i);
			
				String sKey = DataConvert.toString((String)FCRESBInstance.getValue(cd,"ENG_CLIENT_SHORTNAME"));
				String sValue = DataConvert.toString((String)FCRESBInstance.getValue(cd,"ADD_MSG"));
				infoMap.put(sKey ,sValue);
			}
		} 
				
		HashMap<String, ArrayList<HashMap<String, Object>>> backdata = new HashMap<String, ArrayList<HashMap<String, Object>>>();
		ArrayList<HashMap<String, Object>> loanArray = new ArrayList<HashMap<String, Object>>();
		// decisionCheck runs first inside the try, so a missing mandatory field throws
		// InputDataException. That exception reaches the first catch and returns code 000001
		// before any scheme is evaluated.
		try {
			//参数检查
			decisionCheck(bean,infoMap);
			// Set when any scheme adds a bean. It alone decides between the success code and the
			// failure codes at the end.
			boolean loanflag = false;
			boolean calcflag = false;
			int i = 0;
			String scheme = ""; //方案编号
			ArrayList<Object> beans = new ArrayList<Object>();
			ObjectBean objectBean = new ObjectBean();
			ScriptObject scriptObject = new ScriptObject();
			// Loaded before the checks because checkActiveCredit parses it, and the credit SQL and
			// setPS also embed it.
			DeductDate = SystemConfig.getBusinessDate(qlca.conn);//当前系统日期
			
			String logBeginMsg = "决策引擎接口开始时间";
			printDebug("决策引擎接口",logBeginMsg,new Date(),null);
			
			// Resolves the organisation related to the sale channel's owning org. This zone is
			// passed as sOrgId to the rate calculation and to the score grading in checkNewLoan.
			String zone = DataConvert.toString(queryString(qlca, "select oi.relativeorgid from sale_channel sc, org_info oi where sc.belongorg = oi.orgid and sc.channelcode = ?", bean.getSaleChannel()));	
			// Picks the numerically largest credit report refid for the customer's certificate.
			// Every credit-detail query below filters on this value, so a customer with no report
			// gets an empty id, and those queries then match nothing.
			String worksheetId = DataConvert.toString(queryString(qlca, "select max(to_number(cc.refid)) as refid from ccf_ccfreport cc where cc.queryedidtype=? and cc.queryedidno=?", bean.getCertType(), bean.getCertID()));
			
			// Active credit runs in auto mode, or in manual mode when the request flags a new
			// customer. decisionCheck has already rejected a manual request that combines that
			// flag with a scheme other than 99.
			if(YES_FLAG.equals(bean.getAutoCalc()) || YES_FLAG.equals(bean.getIsNewCustomerFlag())){
				if(YES_FLAG.equals(bean.getAutoCalc())){
					bean.setSchemeNo("99");
				}
				calcflag = checkActiveCredit(bean, qlca, infoMap, objectBean,zone,worksheetId);
				if(calcflag){
					// Setting the flag to "1" makes getLoanTerm choose the active-credit terms for
					// self-employed types, and it is stored as FLAG1 on the result.
					bean.setIsNewCustomerFlag(YES_FLAG);
					scheme = executeActiveCredit(bean, qlca, scheme, beans, objectBean, scriptObject,worksheetId);//主动授信
					loanflag = true;
					calcflag = false;
				}
			}
			
			// Each block below runs either in auto mode or when a manual request names that scheme
			// with flag "0". In auto mode the block first overwrites schemeNo and the flag, so
			// pricingCalculation, getLoanTerm and the rate lookup see the scheme under test. The
			// blocks therefore depend on running in this order.
			if(YES_FLAG.equals(bean.getAutoCalc()) || (NO_FLAG.equals(bean.getIsNewCustomerFlag()) && "470".equals(bean.getSchemeNo()))){//他行房贷新一贷
				
				if(YES_FLAG.equals(bean.getAutoCalc())){
					bean.setSchemeNo("470");
					bean.setIsNewCustomerFlag(NO_FLAG);
				}
				
				// The three string arguments are spliced into the SQL. The first filters months
				// since opening (12 or more here). The second filters bci.account ('X' here, while
				// 473 and 476 use <> 'X'). The third adds settled loans whose last payment was
				// within 12 months.
				calcflag = checkOtherBankHousingLoan(bean,worksheetId,qlca,infoMap,objectBean,zone," >=12"," ='X'"," or (cd.state = '3|结清' and months_between(to_date(to_char(sysdate, 'yyyy.mm.dd'),'yyyy.mm.dd'), "
						+ "case when bci1.recent_pay_date is null then to_date(bci1.state_end_month, 'yyyy.MM') else to_date(bci1.recent_pay_date, 'yyyy.mm.dd') end) <= 12)");
				if(calcflag){
					scheme = executeBankHouse(bean, qlca, scheme, beans, objectBean, scriptObject,worksheetId,"他行房贷新一贷");
					loanflag = true;
					calcflag = false;
				}
			}
			
			if(YES_FLAG.equals(bean.getAutoCalc()) || (NO_FLAG.equals(bean.getIsNewCustomerFlag()) && "471".equals(bean.getSchemeNo()))){//特殊方案他行房贷新一贷（6-12）
				
				if(YES_FLAG.equals(bean.getAutoCalc())){
					bean.setSchemeNo("471");
					bean.setIsNewCustomerFlag(NO_FLAG);
				}
								
				// This variant takes loans open 6 to 11.99 months and, with an empty third
				// argument, does not include settled loans.
				calcflag = checkOtherBankHousingLoan(bean,worksheetId,qlca,infoMap,objectBean,zone," Between 6 and 11.99"," ='X'","");
				if(calcflag){
					scheme = executeBankHouse(bean, qlca, scheme, beans, objectBean, scriptObject,worksheetId,"他行房贷特殊方案新一贷（6-12）");
					loanflag = true;
					calcflag = false;
				}
			}
			
			if(YES_FLAG.equals(bean.getAutoCalc()) || (NO_FLAG.equals(bean.getIsNewCustomerFlag()) && "473".equals(bean.getSchemeNo()))){//本行房贷特殊方案新一贷（12个月及以上）
				
				if(YES_FLAG.equals(bean.getAutoCalc())){
					bean.setSchemeNo("473");
					bean.setIsNewCustomerFlag(NO_FLAG);
				}
								
				// The same query with account <> 'X'. Because the first argument contains "12",
				// checkOtherBankHousingLoan also compares against the largest settled housing
				// payment found by getHouseMonthPayAmt.
				calcflag = checkOtherBankHousingLoan(bean,worksheetId,qlca,infoMap,objectBean,zone," >=12"," <> 'X'"," or (cd.state = '3|结清' and months_between(to_date(to_char(sysdate, 'yyyy.mm.dd'),'yyyy.mm.dd'), "
						+ "case when bci1.recent_pay_date is null then to_date(bci1.state_end_month, 'yyyy.MM') else to_date(bci1.recent_pay_date, 'yyyy.mm.dd') end) <= 12)");
				if(calcflag){
					scheme = executeBankHouse(bean, qlca, scheme, beans, objectBean, scriptObject,worksheetId,"本行房贷特殊方案新一贷（12个月及以上）");
					loanflag = true;
					calcflag = false;
				}
			}
			
			if(YES_FLAG.equals(bean.getAutoCalc()) || (NO_FLAG.equals(bean.getIsNewCustomerFlag()) && "476".equals(bean.getSchemeNo()))){//本行房贷特殊方案新一贷（6-12）
				
				if(YES_FLAG.equals(bean.getAutoCalc())){
					bean.setSchemeNo("476");
					bean.setIsNewCustomerFlag(NO_FLAG);
				}
								
				// Account <> 'X' with the 6 to 11.99 month window. The first argument does not
				// contain "12", so no settled-loan payment is compared.
				calcflag = checkOtherBankHousingLoan(bean,worksheetId,qlca,infoMap,objectBean,zone," Between 6 and 11.99"," <> 'X'","");
				if(calcflag){
					scheme = executeBankHouse(bean, qlca, scheme, beans, objectBean, scriptObject,worksheetId,"本行房贷特殊方案新一贷（6-12）");
					loanflag = true;
					calcflag = false;
				}
			}
			
			if(YES_FLAG.equals(bean.getAutoCalc()) || (NO_FLAG.equals(bean.getIsNewCustomerFlag()) && "475".equals(bean.getSchemeNo()))){//他行车贷客户
				
				if(YES_FLAG.equals(bean.getAutoCalc())){
					bean.setSchemeNo("475");
					bean.setIsNewCustomerFlag(NO_FLAG);
				}
				
				// The car-loan check takes loans with account = 'X'. The last argument, 12, caps
				// how many months ago a settled car loan may have been last paid.
				calcflag = checkOtherBankCarLoan(bean, worksheetId, qlca, infoMap, objectBean,zone," = 'X'",12);
				if(calcflag){
					scheme = executeBankCarLoan(bean, qlca, scheme, beans, objectBean, scriptObject, worksheetId,"他行车贷客户");
					loanflag = true;
					calcflag = false;
				}
			}
			
			if(YES_FLAG.equals(bean.getAutoCalc()) || (NO_FLAG.equals(bean.getIsNewCustomerFlag()) && "474".equals(bean.getSchemeNo()))){//本行车贷客户
				
				if(YES_FLAG.equals(bean.getAutoCalc())){
					bean.setSchemeNo("474");
					bean.setIsNewCustomerFlag(NO_FLAG);
				}
				
				//判断是否有1年以上车贷
				calcflag =  checkOtherBankCarLoan(bean,worksheetId,qlca,infoMap,objectBean,zone," <> 'X'",12);
				if(calcflag){
					scheme = executeBankCarLoan(bean, qlca, scheme, beans, objectBean, scriptObject, worksheetId,"本行车贷客户");
					loanflag = true;
					calcflag = false;
				}
			}
			
			// Auto mode reaches this block after the car schemes and moves to scheme 450, so the
			// loan terms become "12|24".
			if(YES_FLAG.equals(bean.getAutoCalc()) || (NO_FLAG.equals(bean.getIsNewCustomerFlag()) && "450".equals(bean.getSchemeNo()))){//小额新一贷客户
				
				if(YES_FLAG.equals(bean.getAutoCalc())){
					bean.setSchemeNo("450");
					bean.setIsNewCustomerFlag(NO_FLAG);
				}
				
				calcflag = checkLittleNewLoan(bean,worksheetId, qlca,infoMap,objectBean,zone);
				if(calcflag){
					scheme = executeLittleNewLoan(bean, qlca, scheme, beans, objectBean, scriptObject, worksheetId);
					loanflag = true;
					calcflag = false;
				}
			}
			
			if(YES_FLAG.equals(bean.getAutoCalc()) || (NO_FLAG.equals(bean.getIsNewCustomerFlag()) && "460".equals(bean.getSchemeNo()))){//公务员客户
				if(YES_FLAG.equals(bean.getAutoCalc())){
					bean.setSchemeNo("460");
					bean.setIsNewCustomerFlag(NO_FLAG);
				}
			
				calcflag = this.checkCivilServant(bean,worksheetId, qlca,infoMap,objectBean,zone);
				if(calcflag){
					// Unlike the other branches, the return value here is not assigned to scheme.
					// The recommendation still reaches the results through beans.
					executeCivilServant(bean, qlca, scheme, beans, objectBean, scriptObject, worksheetId);
					loanflag = true;
					calcflag = false;
				}
			}
			
			// The regular scheme covers the numbers 99 and 487 and an empty scheme number. In auto
			// mode it is always reached last, after all specific schemes.
			if(YES_FLAG.equals(bean.getAutoCalc()) || (NO_FLAG.equals(bean.getIsNewCustomerFlag()) && ("99".equals(bean.getSchemeNo())||"".equals(bean.getSchemeNo())||"487".equals(bean.getSchemeNo())))){//常规新一贷客户
				if(YES_FLAG.equals(bean.getAutoCalc())){
					bean.setIsNewCustomerFlag(NO_FLAG);
					bean.setSchemeNo("99");	
					// Auto mode upgrades to scheme 487 only when three things hold: the customer
					// type is 010 or 060, there is an unsettled housing loan or FamilyStatus is
					// "1", and RegionCodeFlag is "010". For example, type 060 with FamilyStatus
					// "1" and region "010" gets 487, while the same customer with region "020"
					// stays on 99.
					if(("010".equals(bean.getNewCustomerType()) || "060".equals(bean.getNewCustomerType())) && (getHouseLoanMessage(qlca,worksheetId,"'1|正常', '2|逾期'") != 0 || "1".equals(FamilyStatus))
							&& "010".equals(RegionCodeFlag)){//自雇客户：有未结清房贷或有房产，且户籍在本地
						bean.setSchemeNo("487");
					}
				}
							
				calcflag = this.checkNewLoan(bean,qlca, infoMap, worksheetId, zone);
				if(calcflag){
					executeNewLoan(bean, qlca, beans, objectBean, scriptObject, zone, worksheetId);
					loanflag = true;
					calcflag = false;
				}
			}
			
			String sql = "";
			
			// Auto mode clears every row for the barcode and commits that delete separately. If
			// the inserts later fail, the old rows are already gone.
			if(YES_FLAG.equals(bean.getAutoCalc())){
				
				//删除相同条码数据
				PreparedStatement delPs = qlca.conn.prepareStatement("delete FROM XYD_YDZY_JCYQ where barcodeno=?");
				try {
					delPs.setString(1, bean.getBarcodeNO());
					delPs.executeUpdate();
				} finally {
					delPs.close();
				}
				qlca.conn.commit();
				// Nineteen placeholders, bound in this order by the auto branch of setPS.
				sql = " insert into XYD_YDZY_JCYQ (BARCODENO, SCHEMENO, NEWCUSTOMERFLAG, CERTTYPE, CERTID, "+
				" CUSTOMERNAME, BUSINESSTYPE, SUBBUSINESSTYPE, HASLOCALHOUSE, "+
				" SALEMANAGER, SALECHANNEL, INPUTUSER, INPUTCHANNEL, "+
				" CURINPUTUSER, CHECKER_AMT,RATE_YEAR,ADDMSG,INPUTDATE,STATUS) "+
				" values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			}else{
				// Twenty-four placeholders: twenty-one SET values followed by the barcode, the
				// scheme number and the flag in the WHERE clause. The update matches only a row
				// that an earlier auto run inserted for the same scheme and flag.
				sql = " update  XYD_YDZY_JCYQ set  REGIONCODEFLAG =?, WORKADDFLAG =?, DEGREE =?, "+
				" EDUCATIONALFLAG =?, WORKTIME =?, OFFICIALSHIPLEVEL =?, PERSONALINCOMEMONTHLY =?, "+
				" SOCIALINSURANCEFLAG =?, SALARY =?, INDUSTRYAGE =?, REGISTERADDFLAG =?, PLACEFLAG =?, "+
				" CONFIRMTAKINGFLAG =?, CONFIRMTAKINGS =?, FAMILYCOUNTFLAG =?, EQUITYPERCENT =?,"+
				" CHECKER_AMT =?,RATE_YEAR =?,ADDMSG =?,UPDATEDATE =?,STATUS =? "+
				" where BARCODENO = ? and SCHEMENO = ? and NEWCUSTOMERFLAG = ?";
			}
			
			PreparedStatement ps = qlca.conn.prepareStatement(sql);
			DecisionEngineBean decisionEngineBean = new DecisionEngineBean();

			// Each result bean produces one response map and one batched statement row. Both use
			// the bean's own scheme code and FLAG1, not the values left on the request bean.
			for (int j = 0; j < beans.size(); j++) {
				decisionEngineBean = (DecisionEngineBean) beans.get(j);

				HashMap<String,Object> infoData = new HashMap<String,Object>();
				infoData.put("SCHEME_CODE",decisionEngineBean.getSCHEME_CODE());//建议方案编号
				infoData.put("SCHEME_NAME",decisionEngineBean.getSCHEME_NAME());//建议方案名称
				infoData.put("LOAN_AMT_UPPER_LIMIT",String.valueOf(decisionEngineBean.getMAX_LOAN_AMT()));//贷款金额上限
				infoData.put("LOAN_AMT_LOWER_LIMIT",String.valueOf(decisionEngineBean.getMIN_LOAN_AMT()));//贷款金额下限
				infoData.put("CHECKER_AMT",String.valueOf(decisionEngineBean.getLOAN_AMT()));//审批金额
				infoData.put("RATE_YEAR",String.valueOf(decisionEngineBean.getINT_RATE()));//利率
				infoData.put("LOAN_TERM",decisionEngineBean.getLOAN_TERM());//贷款期限
				infoData.put("FLAG1",decisionEngineBean.getFLAG1());//命中方案标志
				infoData.put("ADD_MSG",decisionEngineBean.getADD_MSG());//打印信息
				infoData.put("TYPE1",decisionEngineBean.getCustomerColumnType());
				loanArray.add(infoData);

				//插入数据库
				setPS(ps,bean.getAutoCalc(),bean.getBarcodeNO(),decisionEngineBean.getSCHEME_CODE(),decisionEngineBean.getFLAG1(),
				bean.getCertType(), 
				bean.getCertID(), 
				bean.getCustomerName(), 
				bean.getBusinessType(), 
				bean.getBusinessType(), 
				FamilyStatus, 
				bean.getSaleManager(), 
				bean.getSaleChannel(), 
				bean.getInputUser(), 
				bean.getInputChannel(), 
				bean.getCurInputUser(),
				decisionEngineBean.getLOAN_AMT(),
				decisionEngineBean.getINT_RATE(),
				decisionEngineBean.getADD_MSG());
			}
			// The batch runs even when beans is empty, and the commit follows. A run with no
			// recommended scheme still writes nothing and returns a failure code.
			ps.executeBatch();
			ps.close();
			qlca.conn.commit();

			backdata.put("ASMAINBODY_0740_LOAN_ARRAY", loanArray);
						
			// Outcome codes: S/000000 if any scheme was produced, F/000003 in auto mode with none,
			// F/000002 in manual mode with ErrorMes, F/000001 for input errors and F/000004 for
			// any other exception.
			if(loanflag){
				esbTransactionPut(transaction, "交易成功", "S", "000000");
			}else{
				if(YES_FLAG.equals(bean.getAutoCalc()))
					esbTransactionPut(transaction, "无可参考方案", "F", "000003");
				else{
					if("".equals(ErrorMes)){
						ErrorMes = "执行规则未通过";
					}
					esbTransactionPut(transaction, ErrorMes, "F", "000002");
				}
			}
		} catch (InputDataException re) {
			esbTransactionPut(transaction, re.getMessage(), "F", "000001");
		} catch (Exception re) {
			// The stack trace goes to standard error, and the exception message becomes RET_MSG. A
			// null message is passed through unchanged.
			re.printStackTrace();
			esbTransactionPut(transaction, re.getMessage(), "F", "000004");
		}
		
		String logEndMsg = "决策引擎接口结束时间";
		printDebug("决策引擎接口",logEndMsg,new Date(),null);
		return backdata;
	}
	
	/**
	 * Checks the mandatory fields in a fixed order and throws InputDataException naming only the
	 * first empty one. An empty cert type is reported even if every other field is also empty.
	 */
	private void decisionCheck(DecisionEngineMessageBean bean,HashMap<String, String> infoMap) throws Exception{
		if("".equals(bean.getCertType())) {
			throw new InputDataException("证件类型不能为空");	
		} else if("".equals(bean.getCertID())) {
			throw new InputDataException("证件编号不能为空");	
		} else if("".equals(bean.getCustomerName())) {
			throw new InputDataException("客户姓名不能为空");	
		} else if("".equals(bean.getNewCustomerType())) {
			throw new InputDataException("客户类型不能为空");	
		} else if("".equals(bean.getSaleManager())) {
			throw new InputDataException("营销人员编号不能为空");	
		} else if("".equals(bean.getSaleChannel())) {
			throw new InputDataException("营销单位编号不能为空");	
		} else if("".equals(bean.getInputChannel())) {
			throw new InputDataException("渠道代码不能为空");	
		} else if("".equals(bean.getCurInputUser())) {
			throw new InputDataException("当前操作人不能为空");	
		} else if("".equals(bean.getEmployeeType())) {
			throw new InputDataException("客户性质不能为空");	
		} else if("".equals(bean.getAutoCalc())) {
			throw new InputDataException("是否由个贷系统自动计算所有贷款方案标识不能为空");	
		} else if(NO_FLAG.equals(bean.getAutoCalc()) && YES_FLAG.equals(bean.getIsNewCustomerFlag()) 
				&& !"99".equals(bean.getSchemeNo())) {
			// In manual mode, an active-credit flag of "1" may only come with scheme 99. Any other
			// scheme number with that flag is rejected before scheme-specific validation.
			throw new InputDataException("主动授信和特定方案编不能同时存在");	
		} else if(NO_FLAG.equals(bean.getAutoCalc())) {
			// Only manual requests check the scheme-specific inputs. Auto mode skips them and
			// evaluates every scheme with whatever fields were supplied.
			checkMustMessage(infoMap,bean);
		}
	}
	
	/**
	 * Builds the regular-loan recommendation. It fetches the amount limits and the multipliers,
	 * computes the income base, and then runs EngineConventionNew once per loan term. The limits
	 * string from pricingCalculation is "min@max@NUM", and index 1 is the cap passed to the rule.
	 */
	private void executeNewLoan(DecisionEngineMessageBean bean,
			Transaction qlca, ArrayList<Object> beans,
			ObjectBean objectBean, ScriptObject scriptObject,
			String zone, String worksheetId) throws Exception,
			NumberFormatException {
		String[] array;
		//获取可贷金额上下限
		String businessSumProfile = this.pricingCalculation(qlca, bean.getNewCustomerType(), bean.getSchemeNo(),bean.getIsNewCustomerFlag(),worksheetId);
		
		// Sets the multiplier attributes on scriptObject before any rule execution. If no row is
		// found, attributes from an earlier scheme on the same scriptObject are kept.
		setUintMessageForNew(qlca,objectBean,scriptObject,bean.getNewCustomerType(),bean.getSchemeNo());
		
		// The "@"-separated result is read at indices 0, 1 and 2 (the two finance totals and the
		// finance count), so it must have at least three fields or the lookups below throw.
		String pricingProfile = ScoreFlowPFK.pricingCalcSum(qlca, bean.getCertType(), bean.getCertID(),worksheetId);
		array = pricingProfile.split("@");
		double ActRate = getAcctRate(qlca,bean.getCustomerName(),bean.getCertType(), bean.getCertID(),bean.getNewCustomerType(),bean.getSchemeNo(),"",bean.getEmployeeType(),zone);
		double ApplySum = 0d;
		// Self-employed applicants use Salary × 10 × EquityPercent / 10000; for example, 50000 ×
		// 10 × 30 / 10000 = 1500. Salaried applicants use the monthly income times 1.2 for type
		// 010 (8000 gives 9600), times 2 for types 020, 030, 040 and 070, and unchanged for any
		// other type.
		if("010".equals(bean.getEmployeeType())){
			ApplySum = Salary*ConfirmTakings*EquityPercent/10000;
		}else{
			if("010".equals(bean.getNewCustomerType())){
				ApplySum = PersonalIncomeMonthly * 1.2;
			}else if("020".equals(bean.getNewCustomerType()) || "030".equals(bean.getNewCustomerType()) || "040".equals(bean.getNewCustomerType())||
					"070".equals(bean.getNewCustomerType())){
				ApplySum = PersonalIncomeMonthly * 2;
			}else{
				ApplySum = PersonalIncomeMonthly;
			}
		}
		objectBean.setOtherParams("PersonalIncomeMonthly="+ApplySum+";"//月平均收入
				+"AllFinanceSum="+array[0]+";"//全行融资合计
				+"PAFinanceSum="+array[1]+";"//平安融资合计
				+"FinancePay="+array[2]+";"//融资笔数
				+"ActRate="+ActRate); //实际年利率
		objectBean.setBusinessSum(Double.valueOf(businessSumProfile.split("@")[1]));//可贷金额上限
		String IntRate = "";
		String MinLoanAmt = "";
		String MacLoanAmt = "";
		String AddMsg = "";
		
		EngineConventionNew rule = new EngineConventionNew();
		
		String loanTermStr = "";
		loanTermStr = this.getLoanTerm(qlca, bean.getNewCustomerType(), bean.getSchemeNo(), bean.getEmployeeType(),bean.getIsNewCustomerFlag());
		String[] loanTerm = loanTermStr.split("\\|");
		
		// Runs the rule once per term and appends each result followed by "|". For terms
		// "12|24|36" the rate string becomes "r12|r24|r36|", with one entry per term and a
		// trailing separator.
		for(int k=0;k<loanTerm.length;k++){
			int loanTermInt= DataConvert.toInt(loanTerm[k]);
			
			setUintMessage(objectBean, scriptObject, "75", businessSumProfile.split("@")[0], businessSumProfile.split("@")[1], loanTermInt);
			String ruleProfile = rule.execute(qlca, objectBean, scriptObject);
			
			String[] valueArray = ruleProfile.split("@");
			// The rule output is split on "@" and read at indices 4, 5 and 7, so it needs at least
			// eight fields. Each value is converted to double before being appended.
			IntRate = IntRate + DataConvert.toDouble(valueArray[4])+"|";
			MinLoanAmt = MinLoanAmt + DataConvert.toDouble(valueArray[5])+"|";
			
			MacLoanAmt = MacLoanAmt + DataConvert.toDouble(valueArray[5])+"|";
			
			AddMsg = AddMsg + DataConvert.toDouble(valueArray[7])+"|";
		}
		
		DecisionEngineBean schemeBean = new DecisionEngineBean();
		String schemeName = "常规新一贷-"+(("010".equals(bean.getEmployeeType()))?"自雇":"受薪");
		if("487".equals(bean.getSchemeNo())){
			schemeName = "家庭有本地房产客户常规新一贷";
		}
		// The accumulated strings, the term list and the scheme name are assembled into one
		// DecisionEngineBean, which is appended to the shared list the caller persists.
		schemeBean = this.exicuteInterFace(qlca,schemeBean,IntRate,MinLoanAmt,MacLoanAmt,AddMsg,loanTermStr,bean.getNewCustomerType(),bean.getSchemeNo(),schemeName,bean.getIsNewCustomerFlag(),bean.getEmployeeType(),worksheetId);
		beans.add(schemeBean);
	}

	/**
	 * Civil-servant recommendation. For each loan term it sets the min/max limits, the term and
	 * the cap, runs EngineRelaLoanDecision, and collects the outputs. It returns the last rule
	 * output, which getDataClause does not keep.
	 */
	private String executeCivilServant(DecisionEngineMessageBean bean, Transaction qlca,
			String scheme, ArrayList<Object> beans, ObjectBean objectBean,
			ScriptObject scriptObject, String worksheetId) throws Exception,
			NumberFormatException {
		//获取可贷金额上下限
		String businessSumProfile = this.pricingCalculation(qlca, bean.getNewCustomerType(), bean.getSchemeNo(),bean.getAutoCalc(),worksheetId);
		
		EngineRelaLoanDecision rule = new EngineRelaLoanDecision();
		
		String IntRate = "";
		String MinLoanAmt = "";
		String MacLoanAmt = "";
		String AddMsg = "";
		String ruleProfile = scheme;
		String loanTerms = "";
		//获取授信期限
		loanTerms = this.getLoanTerm(qlca, bean.getNewCustomerType(), bean.getSchemeNo(), bean.getEmployeeType(),bean.getIsNewCustomerFlag());
		String[] loanTermArr = loanTerms.split("\\|");
		
		for(int k=0;k<loanTermArr.length;k++){
			int loanTermInt= DataConvert.toInt(loanTermArr[k]);
			// The limits are re-split on every iteration; the values are the same each time, so
			// the min/max attributes stay constant across terms.
			setUintMessage(objectBean, scriptObject, "75", businessSumProfile.split("@")[0], businessSumProfile.split("@")[1], loanTermInt);
			objectBean.setBusinessSum(Double.valueOf(businessSumProfile.split("@")[1]));
			ruleProfile = rule.execute(qlca, objectBean, scriptObject);
			
			String[] valueArray = ruleProfile.split("@");
			IntRate = IntRate + DataConvert.toDouble(valueArray[4])+"|";
			MinLoanAmt = MinLoanAmt + DataConvert.toDouble(valueArray[5])+"|";
			
			MacLoanAmt = MacLoanAmt + DataConvert.toDouble(valueArray[5])+"|";
			
			AddMsg = AddMsg + DataConvert.toDouble(valueArray[7])+"|";
		}

		DecisionEngineBean schemeBean = new DecisionEngineBean();
		schemeBean = this.exicuteInterFace(qlca,schemeBean,IntRate,MinLoanAmt,MacLoanAmt,AddMsg,loanTerms,bean.getNewCustomerType(),bean.getSchemeNo(),"公务员客户",bean.getIsNewCustomerFlag(),bean.getEmployeeType(),worksheetId);
		beans.add(schemeBean);
		return ruleProfile;
	}

	/**
	 * Small-loan recommendation following the civil-servant flow, with its own scheme name. Terms
	 * come from getLoanTerm, which gives "12|24" for scheme 450.
	 */
	private String executeLittleNewLoan(DecisionEngineMessageBean bean, Transaction qlca,
			String scheme, ArrayList<Object> beans, ObjectBean objectBean,
			ScriptObject scriptObject, String worksheetId) throws Exception,
			NumberFormatException {
		
		//获取可贷金额上下限
		String businessSumProfile = this.pricingCalculation(qlca, bean.getNewCustomerType(), bean.getSchemeNo(),bean.getAutoCalc(),worksheetId);
		
		EngineRelaLoanDecision rule = new EngineRelaLoanDecision();
		
		String loanTerms = "";
		String ruleProfile = scheme;
		//获取授信期限
		loanTerms = this.getLoanTerm(qlca, bean.getNewCustomerType(), bean.getSchemeNo(), bean.getEmployeeType(),bean.getIsNewCustomerFlag());
		String[] loanTermArr = loanTerms.split("\\|");
		
		String IntRate = "";
		String MinLoanAmt = "";
		String MacLoanAmt = "";
		String AddMsg = "";
		
		for(int k=0;k<loanTermArr.length;k++){
			int loanTermInt= DataConvert.toInt(loanTermArr[k]);
			setUintMessage(objectBean, scriptObject, "75", businessSumProfile.split("@")[0], businessSumProfile.split("@")[1], loanTermInt);
			objectBean.setBusinessSum(Double.valueOf(businessSumProfile.split("@")[1]));
			ruleProfile = rule.execute(qlca, objectBean, scriptObject);
			
			String[] valueArray = ruleProfile.split("@");
			IntRate = IntRate + DataConvert.toDouble(valueArray[4])+"|";
			
			MinLoanAmt = MinLoanAmt + DataConvert.toDouble(valueArray[5])+"|";
			
			MacLoanAmt = MacLoanAmt + DataConvert.toDouble(valueArray[5])+"|";
			
			AddMsg = AddMsg + DataConvert.toDouble(valueArray[7])+"|";
		}

		DecisionEngineBean schemeBean = new DecisionEngineBean();
		
		schemeBean = this.exicuteInterFace(qlca,schemeBean,IntRate,MinLoanAmt,MacLoanAmt,AddMsg,loanTerms,bean.getNewCustomerType(),bean.getSchemeNo(),"小额新一贷客户",bean.getIsNewCustomerFlag(),bean.getEmployeeType(),worksheetId);
		beans.add(schemeBean);
		return ruleProfile;
	}

	/**
	 * Active-credit recommendation. Instead of table limits, it uses a minimum of "0" and a
	 * maximum read from ActiveCreditSum in the parameter string that checkActiveCredit set, so
	 * this method depends on that check running first and succeeding.
	 */
	private String executeActiveCredit(DecisionEngineMessageBean bean, Transaction qlca,
			String scheme, ArrayList<Object> beans,ObjectBean objectBean, ScriptObject scriptObject, String worksheetId) throws Exception {
		
		EngineActiveCredit rule = new EngineActiveCredit();
		
		String IntRate = "";
		String MinLoanAmt = "";
		String MacLoanAmt = "";
		String AddMsg = "";
		String ruleProfile = scheme;
		//获取授信期限
		String loanTerms = "";
		loanTerms = this.getLoanTerm(qlca, bean.getNewCustomerType(), bean.getSchemeNo(), bean.getEmployeeType(),bean.getIsNewCustomerFlag());
		String[] loanTermArr = loanTerms.split("\\|");
		
		for(int k=0;k<loanTermArr.length;k++){
			int loanTermInt= DataConvert.toInt(loanTermArr[k]);
			setUintMessage(objectBean, scriptObject, "75", "0", DataConvert.toString(StringFunction.getProfileString(objectBean.getOtherParams(), "ActiveCreditSum")), loanTermInt);
			ruleProfile = rule.execute(qlca, objectBean, scriptObject);
			
			String[] valueArray = ruleProfile.split("@");
			IntRate = IntRate + DataConvert.toDouble(valueArray[4])+"|";
			
			MinLoanAmt = MinLoanAmt + DataConvert.toDouble(valueArray[5])+"|";
			
			MacLoanAmt = MacLoanAmt + DataConvert.toDouble(valueArray[5])+"|";
			
			AddMsg = AddMsg + DataConvert.toDouble(valueArray[7])+"|";
		}
		
		DecisionEngineBean schemeBean = new DecisionEngineBean();
		// The customer column type is set before exicuteInterFace, which sets other fields but
		// leaves this one, so it survives into the response map.
		schemeBean.setCustomerColumnType(CustomerColumnType);
		schemeBean = this.exicuteInterFace(qlca,schemeBean,IntRate,MinLoanAmt,MacLoanAmt,AddMsg,loanTerms,bean.getNewCustomerType(),bean.getSchemeNo(),"主动授信",bean.getIsNewCustomerFlag(),bean.getEmployeeType(),worksheetId);
		beans.add(schemeBean);
		return ruleProfile;
	
	}

	/**
	 * Car-loan recommendation for schemes 474 and 475. The caller-supplied remark becomes the
	 * scheme name, and the rule inputs come from the parameter string checkOtherBankCarLoan left
	 * on objectBean.
	 */
	private String executeBankCarLoan(DecisionEngineMessageBean bean, Transaction qlca,
			String scheme, ArrayList<Object> beans, ObjectBean objectBean,
			ScriptObject scriptObject, String worksheetId, String remark) throws Exception,
			NumberFormatException {
		
		//获取可贷金额上下限
		String businessSumProfile = this.pricingCalculation(qlca, bean.getNewCustomerType(), bean.getSchemeNo(),bean.getAutoCalc(),worksheetId);
		
		EngineRelaLoanDecision rule = new EngineRelaLoanDecision();
		
		String loanTerms = "";
		String ruleProfile = scheme;
		//获取授信期限
		loanTerms = this.getLoanTerm(qlca, bean.getNewCustomerType(), bean.getSchemeNo(), bean.getEmployeeType(),bean.getIsNewCustomerFlag());
		String[] loanTermArr = loanTerms.split("\\|");
		
		String IntRate = "";
		String MinLoanAmt = "";
		String MacLoanAmt = "";
		String AddMsg = "";
		
		for(int k=0;k<loanTermArr.length;k++){
			int loanTermInt= DataConvert.toInt(loanTermArr[k]);
			setUintMessage(objectBean, scriptObject, "75", businessSumProfile.split("@")[0], businessSumProfile.split("@")[1], loanTermInt);
			objectBean.setBusinessSum(Double.valueOf(businessSumProfile.split("@")[1]));
			ruleProfile = rule.execute(qlca, objectBean, scriptObject);
			
			String[] valueArray = ruleProfile.split("@");
			IntRate = IntRate + DataConvert.toDouble(valueArray[4])+"|";
			
			MinLoanAmt = MinLoanAmt + DataConvert.toDouble(valueArray[5])+"|";
			
			MacLoanAmt = MacLoanAmt + DataConvert.toDouble(valueArray[5])+"|";
			
			AddMsg = AddMsg + DataConvert.toDouble(valueArray[7])+"|";
		}
		
		DecisionEngineBean schemeBean = new DecisionEngineBean();
		schemeBean = this.exicuteInterFace(qlca,schemeBean,IntRate,MinLoanAmt,MacLoanAmt,AddMsg,loanTerms,bean.getNewCustomerType(),bean.getSchemeNo(),remark,bean.getIsNewCustomerFlag(),bean.getEmployeeType(),worksheetId);
		beans.add(schemeBean);
		return ruleProfile;
	}

	/**
	 * Housing-loan recommendation for schemes 470, 471, 473 and 476. It is the same flow as the
	 * car-loan method, and the remark again becomes the scheme name.
	 */
	private String executeBankHouse(DecisionEngineMessageBean bean, Transaction qlca,
			String scheme, ArrayList<Object> beans, ObjectBean objectBean,
			ScriptObject scriptObject, String worksheetId, String remark) throws Exception,
			NumberFormatException {
		
		//获取可贷金额上下限
		String businessSumProfile = this.pricingCalculation(qlca, bean.getNewCustomerType(), bean.getSchemeNo(),bean.getAutoCalc(),worksheetId);
		
		EngineRelaLoanDecision rule = new EngineRelaLoanDecision();
		
		String loanTerms = "";
		String ruleProfile = scheme;
		//获取授信期限
		loanTerms = this.getLoanTerm(qlca, bean.getNewCustomerType(), bean.getSchemeNo(), bean.getEmployeeType(),bean.getIsNewCustomerFlag());
		String[] loanTermArr = loanTerms.split("\\|");
		
		String IntRate = "";
		String MinLoanAmt = "";
		String MacLoanAmt = "";
		String AddMsg = "";
		
		for(int k=0;k<loanTermArr.length;k++){
			int loanTermInt= DataConvert.toInt(loanTermArr[k]);
			setUintMessage(objectBean, scriptObject, "75", businessSumProfile.split("@")[0], businessSumProfile.split("@")[1], loanTermInt);
			objectBean.setBusinessSum(Double.valueOf(businessSumProfile.split("@")[1]));
			ruleProfile = rule.execute(qlca, objectBean, scriptObject);
			
			String[] valueArray = ruleProfile.split("@");
			IntRate = IntRate + DataConvert.toDouble(valueArray[4])+"|";
			
			MinLoanAmt = MinLoanAmt + DataConvert.toDouble(valueArray[5])+"|";
			
			MacLoanAmt = MacLoanAmt + DataConvert.toDouble(valueArray[5])+"|";
			
			AddMsg = AddMsg + DataConvert.toDouble(valueArray[7])+"|";
		}
		
		DecisionEngineBean schemeBean = new DecisionEngineBean();
		schemeBean = this.exicuteInterFace(qlca,schemeBean,IntRate,MinLoanAmt,MacLoanAmt,AddMsg,loanTerms,bean.getNewCustomerType(),bean.getSchemeNo(),remark,bean.getIsNewCustomerFlag(),bean.getEmployeeType(),worksheetId);
		beans.add(schemeBean);
		return ruleProfile;
	}
	
	
	/**
	 * Qualifies active credit. Only the first group row for the certificate is read. It qualifies
	 * when name, certificate type and number all match and the effect end date is strictly after
	 * the business date. Any exception, including a date that does not parse, is caught and
	 * returns false.
	 */
	private boolean checkActiveCredit(DecisionEngineMessageBean bean, Transaction qlca, HashMap<String, String> infoMap, ObjectBean objectBean, String zone,String worksheetId) throws Exception {
		boolean flag = false;
		
		String customerName = "" , certType = "" , certId = "", effectEndDate = "",customerId = "";
		double businessSum = 0.0;
		
		try {
			//查询主动授信信息
			String sql = " select customername,effectenddate,certid,certtype,customerid,customertype,Max(businesssum) as businesssum from customer_column where checkflag = '1' and certid=? and certtype=?"+
						" group by customername,effectenddate,certid,certtype,customerid,customertype";
			PreparedStatement ps = qlca.conn.prepareStatement(sql);
			ps.setString(1, bean.getCertID());
			ps.setString(2, bean.getCertType());
			ResultSet rs = ps.executeQuery();
			
			if(rs.next()) {
				customerName = DataConvert.toString(rs.getString("customername"));
				certType = DataConvert.toString(rs.getString("certtype"));
				certId = DataConvert.toString(rs.getString("certid"));
				effectEndDate = DataConvert.toString(rs.getString("effectenddate"));
				customerId = DataConvert.toString(rs.getString("customerid"));
				businessSum = DataConvert.toDouble(rs.getString("businesssum"));
				CustomerColumnType =DataConvert.toString(rs.getString("customertype"));
				
				if(!"".equals(customerName) && !"".equals(certType) && !"".equals(certId) && !"".equals(effectEndDate)){
					effectEndDate = effectEndDate.replaceAll("/", "-");
					Calendar c1 = new GregorianCalendar();
					Calendar c2 = new GregorianCalendar();
					
	            	// Both dates are parsed as yyyy-MM-dd after "/" is replaced with "-". An end
	            	// date equal to the business date compares as 0 and does not qualify.
	            	c1.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(effectEndDate));
	            	c2.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(DeductDate.replaceAll("/", "-")));
					if(bean.getCustomerName().equals(customerName) && bean.getCertID().equals(certId) && bean.getCertType().equals(certType) 
							&& c1.compareTo(c2) > 0)
					{	
						flag = true;
					}
				}
				
				//无主动授信转贷款记录但有在贷记录时不通过
				if(flag && checkCustomerColumnCred(qlca,customerId) == 0){
					// Applies only when no customer-type-40 record exists. In that case any
					// in-progress loan counted in loan_balance fails the customer; one or more
					// type-40 records skip this test.
					if(checkCustomerColumn(qlca,customerId) != 0){
						flag = false;
					}
				}
			}
			rs.close();
			ps.close();
			
			// Manual mode adds the local-tie rule. In auto mode, active credit needs only the
			// database checks.
			if(flag && NO_FLAG.equals(bean.getAutoCalc())){
				flag = this.checkInfo();//校验信息
			}
		} catch(Exception e) {
			e.printStackTrace();
			return false;
		}

		//收集输入参数
		if(flag){
			// Passes "1" as the customer column type and an empty scheme to the rate calculation,
			// unlike the other checks, which pass the scheme and an empty column type.
			double ActRate = getAcctRate(qlca,customerName,certType,certId,bean.getNewCustomerType(),"","1",bean.getEmployeeType(),zone);
			//设置贷款额度
			objectBean.setBusinessSum(businessSum);				
			
			//融资笔数
			String[] pricigProfileNew = ScoreFlowPFK.pricingCalcSum(qlca, certType, certId,worksheetId).split("@");
			// ActiveCreditSum is the largest businesssum from the query. executeActiveCredit reads
			// it back as the rule's maximum amount.
			objectBean.setOtherParams("ActiveCreditSum="+businessSum+";"//主动授信金额
					+"PersonalIncomeMonthly="+PersonalIncomeMonthly+";"//月平均收入
					+"ActRate="+ActRate+";"//实际年利率
					+"FinancePay="+pricigProfileNew[2]);//融资笔数
		}
		
		return flag;
	}

	/**
	 * Qualifies the housing-loan schemes. The query lists matching housing-type contracts with
	 * good payment ratings, ordered by scheduled payment descending, so the first row is the
	 * largest monthly payment. MonthlyFlag derives the credit multiple from the contract's age and
	 * account.
	 */
	private boolean checkOtherBankHousingLoan(DecisionEngineMessageBean bean,String worksheetId, Transaction qlca, HashMap<String, String> infoMap, ObjectBean objectBean,
			String zone, String condition1, String condition2, String condition3) throws Exception {
		boolean flag = false;
		double monthPaySum = 0.0, ExpectSumForRadio = 0.0 ,ActRate = 0.0;
		String MonthlyFlag = "";
		String sql2 = "";
		
		try{
			//选取最大月还款金额的借款合同
			sql2 = " select bci1.scheduled_payment_amount, case when bci.account = 'X' then "+
				" case when months_between(to_date('"+DeductDate+"', 'YYYY/MM/DD'), to_date(bci.open_date, 'yyyy.mm.dd')) >= 6 "+
				" and months_between(to_date('"+DeductDate+"', 'YYYY/MM/DD'),to_date(bci.open_date, 'yyyy.mm.dd')) < 12  then '30' else '45' end else "+
				" case when months_between(to_date('"+DeductDate+"', 'YYYY/MM/DD'), to_date(bci.open_date, 'yyyy.mm.dd')) >= 6"+
				" and months_between(to_date('"+DeductDate+"', 'YYYY/MM/DD'), to_date(bci.open_date, 'yyyy.mm.dd')) < 12 then '30' else '60' end end as MonthlyFlag,"+
				" bci.account as Account"+
				" from ccf_pbc_bank_contract_info bci, ccf_pbc_credit_detail cd,ccf_pbc_bank_curraccount_info bci1" +
				" where bci.refid = cd.refid"+
				" and bci1.refid = cd.refid"+
				" and bci1.ref_id = cd.seq_no"+
				" and bci.ref_id = cd.seq_no"+
				" and bci.payment_rating in ('01', '02', '03', '04', '05', '06')"+
				" and months_between(to_date('"+DeductDate+"', 'YYYY/MM/DD'), to_date(bci.open_date, 'yyyy.mm.dd')) "+condition1+" and"+
				" ("+
				" (bci.type_cd in ('11', '12', '13') and bci.guarantee_type_cd in ('2', '5', '6', '9'))"+
				"  or"+
				" (bci.type_cd = '99' and bci.guarantee_type_cd = '2' and to_number(substr(bci.payment_cyc, 0, length(bci.payment_cyc) - 1)) >= 96)"+
				"  or"+
				" (bci.type_cd = '41' and bci.guarantee_type_cd in ('6', '2'))"+
				"  or"+
				" (bci.type_cd = '91' and bci.guarantee_type_cd in ('6', '2'))"+
				" )"+
				" and cd.credit_detail_type_cd = '1'"+
				" and cd.refid = '"+worksheetId+"'"+//取样个人
				" and ((cd.state in ('1|正常', '2|逾期'))"+condition3+")"+//取样状态为“正常”及“逾期”
				" and bci.account "+condition2+" order by bci1.scheduled_payment_amount desc";
			printDebug("决策引擎接口", "他行房贷/本行房贷", new Date(),sql2);
			ASResultSet rs1 = qlca.getASResultSet(sql2);
			if (rs1.next()) {
				flag = true;
				monthPaySum = DataConvert.toDouble(rs1.getString("scheduled_payment_amount"));
				MonthlyFlag = DataConvert.toString(rs1.getString("MonthlyFlag"));
				
				//本行房贷特殊方案新一贷（12个月及以上）,并取本行已结清房贷最大正常月还款额
				if(!"X".equals(DataConvert.toString(rs1.getString("Account"))) && condition1.indexOf("12") > -1){
					double monthPaySumCom = getHouseMonthPayAmt(qlca,worksheetId);
					monthPaySum = Math.max(monthPaySum, monthPaySumCom);
				}
			}		
			
			rs1.close();
			
			// In manual mode the local-tie rule can still reject a customer whose credit data
			// qualified. ErrorMes is then set by checkInfo.
			if(flag && NO_FLAG.equals(bean.getAutoCalc())){
				flag = this.checkInfo();//校验信息
			}
		}catch (Exception e){
			e.printStackTrace();
			return false;
		}
		
		if(flag){
			ActRate = getAcctRate(qlca,bean.getCustomerName(),bean.getCertType(), bean.getCertID(),bean.getNewCustomerType(),bean.getSchemeNo(),"",bean.getEmployeeType(),zone);
			String[] pricigProfileNew = ScoreFlowPFK.pricingCalcSum(qlca, bean.getCertType(), bean.getCertID(),worksheetId).split("@");
			// MultipleRatify carries the '30', '45' or '60' derived above. MultipleIncome is fixed
			// at 8 for housing schemes, versus 6 in the car-loan check.
			objectBean.setOtherParams("MonthlyPaymentSum="+monthPaySum+";"+//最大月还款额
								"MultipleRatify="+MonthlyFlag+";"+//取得相应的授信倍数
								"MultipleIncome=8"+";"+//收入倍数
								"SchemeNo="+bean.getSchemeNo()+";"+//方案编号
								"PersonalIncomeMonthly="+PersonalIncomeMonthly+";"+//月平均收入
								"ActRate="+ActRate+";"+//实际年利率 
								"FinancePay="+pricigProfileNew[2]);//融资笔数
		}
		return flag;
	}

	/**
	 * Qualifies the car-loan schemes from personal car loans (type 21). A loan counts if it is
	 * open or overdue and at least 12 months old, or if it was settled within the last `month`
	 * months after running at least 12 months. The largest scheduled payment is then compared with
	 * the computed payment of a recently settled loan.
	 */
	private boolean checkOtherBankCarLoan(DecisionEngineMessageBean bean,String worksheetId, Transaction qlca, HashMap<String, String> infoMap, ObjectBean objectBean,String zone, String condition2, int month) throws Exception {
		boolean flag = false;
		double monthPaySum = 0.0 ,monthPaySum1 = 0.0, ExpectSumForRadio = 0.0 ,ActRate = 0.0;
		String sql2 = "";
		
		try{
			//选取最大月还款金额的借款合同
			sql2 = " select bci1.scheduled_payment_amount from ccf_pbc_bank_contract_info bci, ccf_pbc_credit_detail         cd,"+
				" ccf_pbc_bank_curraccount_info bci1"+
				" where bci.refid = cd.refid"+
				" and bci1.refid = cd.refid"+
				" and bci1.ref_id = cd.seq_no"+
				" and bci.ref_id = cd.seq_no"+
				" and bci.type_cd = '21'"+//个人汽车消费贷款
				" and bci.guarantee_type_cd in ('2', '5', '6')"+
				" and bci.payment_rating in ('01', '02', '03', '04', '05', '06')"+
				" and ("+
				" (cd.state in ('1|正常', '2|逾期') and cd.credit_detail_type_cd = '1' and months_between(to_date('"+DeductDate+"', 'YYYY/MM/DD'),to_date(bci.open_date, 'yyyy.mm.dd')) >= 12) "+
				"or "+
				"(cd.state = '3|结清' and bci.credit_limit_amount >= 0 and "+
				"months_between(to_date(to_char(sysdate, 'yyyy.mm.dd'),'yyyy.mm.dd'), case when bci1.recent_pay_date is null then to_date(bci1.state_end_month, 'yyyy.MM') else to_date(bci1.recent_pay_date, 'yyyy.mm.dd') end) <= "+month+" and "+
				"months_between(case when bci1.recent_pay_date is null then to_date(bci1.state_end_month, 'yyyy.MM')"+
				" else to_date('"+DeductDate+"', 'YYYY/MM/DD') end,to_date(bci.open_date, 'yyyy.mm.dd')) >= 12) "+
				") "+
				"and cd.refid = '"+worksheetId+"' "+//取样个人
				"and bci.account "+condition2+" order by bci1.scheduled_payment_amount desc";
			printDebug("决策引擎接口", "他行车贷/本行车贷", new Date(),sql2);
			ASResultSet rs1 = qlca.getASResultSet(sql2);
			if (rs1.next()) {
				flag = true;
				monthPaySum = DataConvert.toDouble(rs1.getString("scheduled_payment_amount"));
				// getCarMonthPayAmt only considers loans settled within 6 months. When it finds
				// none, it computes a payment from a zero amount and term, and the max keeps the
				// scheduled payment.
				monthPaySum1 = getCarMonthPayAmt(qlca,worksheetId,condition2);
				monthPaySum = Math.max(monthPaySum, monthPaySum1);
			}		
			
			rs1.close();
			
			if(flag && NO_FLAG.equals(bean.getAutoCalc())){
				flag = this.checkInfo();//校验信息
			}
		}catch (Exception e){
			e.printStackTrace();
			return false;
		}
		
		if(flag){
			ActRate = getAcctRate(qlca,bean.getCustomerName(),bean.getCertType(), bean.getCertID(),bean.getNewCustomerType(),bean.getSchemeNo(),"",bean.getEmployeeType(),zone);
			String[] pricigProfileNew = ScoreFlowPFK.pricingCalcSum(qlca, bean.getCertType(), bean.getCertID(),worksheetId).split("@");
			objectBean.setOtherParams("MonthlyPaymentSum="+monthPaySum+";"+//最大月还款额
								"MultipleRatify=45"+";"+//取得相应的授信倍数
								"MultipleIncome=6"+";"+//收入倍数
								"SchemeNo="+bean.getSchemeNo()+";"+//方案编号
								"PersonalIncomeMonthly="+PersonalIncomeMonthly+";"+//月平均收入
								"ActRate="+ActRate+";"+//实际年利率 
								"FinancePay="+pricigProfileNew[2]);//融资笔数
		}
		return flag;
	}

	/**
	 * Qualifies the small-loan scheme in two ways. The first is any unsettled housing loan. The
	 * second, tried only if the first fails, is a card older than 12 months with a limit over
	 * 10000, together with a listed degree and the full-time flag "1".
	 */
	private boolean checkLittleNewLoan(DecisionEngineMessageBean bean,String worksheetId, Transaction qlca, HashMap<String, String> infoMap,
			ObjectBean objectBean, String zone) throws Exception {
		boolean flag = false;
		String sql = "",sql1 = "";
		double ActRate = 0.0d;
		int Count = 0 , Count1 = 0;
		// Degrees are matched by wrapping the value in "@" and searching this list. For example,
		// "10" becomes "@10@" and matches, while "30" does not. In auto mode the defaults "10" and
		// "1" make the card count the only test.
		String DegreeTemp = "@10@大学本科@11@硕士@20@大学本科@";
		String degree = "10";
		String educationalFLag = YES_FLAG;
		
		try{
			//名下有未结清房贷
			sql = " select count(1) as Count from ccf_pbc_bank_contract_info bci,ccf_pbc_credit_detail cd"+
				" where bci.refid = cd.refid" +
				" and bci.ref_id = cd.seq_no" +
				" and ((cd.state in ('1|正常', '2|逾期') and bci.type_cd in ('11', '12', '13')))" +
				" and cd.refid='"+worksheetId+"'";
			printDebug("决策引擎接口", "【小额新一贷】名下有未结清房贷", new Date(),sql);
			ASResultSet rs = qlca.getASResultSet(sql);
			if(rs.next()){
				Count = DataConvert.toInt(rs.getString("Count"));
				if(Count > 0){
					flag = true;
				}
			}
			rs.close();
			
			//持卡1年以上额度10000以上的信用卡
			if(!flag){
				sql1 = " select count(1) as Count from ccf_pbc_credit_detail cd,ccf_pbc_bank_awardcredit_info bai,ccf_pbc_identity ii"+
					" where cd.refid = bai.refid"+
					" and cd.refid = ii.refid"+
					" and cd.seq_no = bai.ref_id " +
					" and bai.credit_limit_amount > 10000"+
					" and (ii.edu_level_cd in ('1', '2')"+
					" and months_between(to_date(to_char(sysdate, 'yyyy.mm.dd'), 'yyyy.mm.dd'), to_date(bai.open_date, 'yyyy.mm.dd')) >= 12"+
					" and cd.credit_detail_type_cd in ('2', '3')) "+
					" and cd.refid='"+worksheetId+"'";
				printDebug("决策引擎接口", "【小额新一贷】持卡1年以上额度10000以上的信用卡", new Date(),sql1);
				ASResultSet rs1 = qlca.getASResultSet(sql1);
				if(rs1.next()){
					Count1 = DataConvert.toInt(rs1.getString("Count"));
					//非自动计算时取输入的学历信息
					if(NO_FLAG.equals(bean.getAutoCalc())){
						degree = Degree;
						educationalFLag = EducationalFLag;
					}
					if(Count1 > 0 && DegreeTemp.indexOf("@"+degree+"@") != -1 && YES_FLAG.equals(educationalFLag))
					{	
						flag = true;
					}
				}
				rs1.close();
			}
			
			if(flag && NO_FLAG.equals(bean.getAutoCalc())){
				flag = this.checkInfo();//校验信息
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
		if(flag){
			ActRate = getAcctRate(qlca,bean.getCustomerName(),bean.getCertType(), bean.getCertID(),bean.getNewCustomerType(),bean.getSchemeNo(),"",bean.getEmployeeType(),zone);
			
			String[] pricigProfileNew = ScoreFlowPFK.pricingCalcSum(qlca, bean.getCertType(), bean.getCertID(),worksheetId).split("@");
			objectBean.setOtherParams("SchemeNo="+bean.getSchemeNo()+";"+//方案编号
					"PersonalIncomeMonthly="+PersonalIncomeMonthly+";"+//月平均收入
					"ActRate="+ActRate+";"+//实际年利率
					"FinancePay="+pricigProfileNew[2]);//融资笔数 
		}

		return flag;
	}

	/**
	 * Qualifies the civil-servant scheme without reading the credit report. Auto mode needs
	 * occupation code A or B. Manual mode's result is set by checkInfo alone, whatever the
	 * occupation code.
	 */
	private boolean checkCivilServant(DecisionEngineMessageBean bean,String worksheetId, Transaction qlca, HashMap<String, String> infoMap,
			ObjectBean objectBean, String zone) throws Exception {

		boolean flag = false;
		String CityType = "";
		double ActRate = 0.0d;
		
		try {
			
			if (YES_FLAG.equals(bean.getAutoCalc())
					&& ("A".equals(bean.getOccupationCode()) || "B".equals(bean.getOccupationCode()))) {
				flag = true;
			}
			
			if(NO_FLAG.equals(bean.getAutoCalc())){
				flag = this.checkInfo();//校验信息
			}

			//判断城镇
			CityType = getCityType(qlca,bean.getSaleChannel());
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		//收集输入参数
		if(flag){
			ActRate = getAcctRate(qlca,bean.getCustomerName(),bean.getCertType(), bean.getCertID(),bean.getNewCustomerType(),bean.getSchemeNo(),"",bean.getEmployeeType(),zone);
			String[] pricigProfileNew = ScoreFlowPFK.pricingCalcSum(qlca, bean.getCertType(), bean.getCertID(),worksheetId).split("@");
			// OfficialShipLevel is only assigned by checkMustMessage for manual scheme 460, so in
			// auto mode it holds whatever the instance already had.
			objectBean.setOtherParams("SchemeNo="+bean.getSchemeNo()+";" +
					"PersonalIncomeMonthly="+PersonalIncomeMonthly+";"+//月平均收入
					"ActRate="+ActRate+";"+//实际年利率
					"OfficialShipLevel="+OfficialShipLevel+";"+//公务员级别
					"CityType="+CityType+";"+//公务员客户所在城镇
					"FinancePay="+pricigProfileNew[2]);//融资笔数 
		}

		return flag;
	}

	/**
	 * Regular-loan check. It starts from pass and applies each rule in turn; the first failure
	 * sets ErrorMes in most cases, and later rules are skipped through the flag. Any exception
	 * returns false.
	 */
	private boolean checkNewLoan(DecisionEngineMessageBean bean,Transaction qlca, HashMap<String, String> infoMap, String worksheetId, String zone) throws Exception {
		boolean flag = true;
		String sql = "";
		
		try {
			//获取评分及评分等级
			int score = DataConvert.toInt(queryString(qlca, "select score from xyd_ydzy_pfk where xyd_ydzy_pfk.barcodeno=?", bean.getBarcodeNO()));
			// gradeA is the score grade for the zone and employee type. "Z" turns on the
			// query-count and mid-grade rules below.
			String gradeA = new CalculateRateQueryRecord().scoreZDG(qlca, zone, bean.getEmployeeType(), String.valueOf(score));
			
			sql = "";
			int Count = 0;
			// Counts loan and card approval queries made in the two months up to the setup table's
			// current deduct date, excluding one query issuer. nvl makes the count 0 when no rows
			// match.
			sql = " select nvl(sum(case when add_months( (select to_date(curdeductdate, 'YYYY/MM/DD') from ploan_setup where rownum = 1), -2) <=to_date(substr(QueryDate,0,10),'YYYY/MM/DD') " +
					"and QueryReason in ('贷款审批','信用卡审批') and queryperson not like '%前海大数金融%' then 1 else 0 end),0) as paloanquery from CCF_QUERYRECORD where refid = '"+worksheetId+"'";
			ASResultSet rsTemp = qlca.getASResultSet(sql);
			if(rsTemp.next()){
				Count = DataConvert.toInt(rsTemp.getString("paloanquery"));
			}
			rsTemp.close();
			
			// For either employee type with grade "Z", four or more recent queries fail the check.
			// This rule does not set ErrorMes, so the generic message may be reported.
			if(("010".equals(bean.getEmployeeType()) && "Z".equals(gradeA)) || ("020".equals(bean.getEmployeeType()) && "Z".equals(gradeA))){//评分位于中分段
				if(Count >= 4){
					flag = false; //近2个月贷款及信用卡审批查询次数
				}
			}
			
			if(flag){
				// Customer types 010 and 060 fail if the report has no credit-detail rows.
				if("010".equals(bean.getNewCustomerType()) || "060".equals(bean.getNewCustomerType())){
					sql = " select cc.reporttime,cc.refid from ccf_pbc_credit_detail ccd,ccf_ccfreport cc" +
						" where cc.Refid = ccd.refid" +
						" and cc.Refid='"+worksheetId+"' order by reporttime"; 
					ASResultSet rs = qlca.getASResultSet(sql);	
					if(!rs.next()){
						flag = false;
					}
					rs.close();
				}
			}
			
			
			//自雇人士试算时
			if(flag && NO_FLAG.equals(bean.getAutoCalc())
			   && "010".equals(bean.getEmployeeType())) {

				//企业成立时间
				if(flag && IndustryAge < 12){
					ErrorMes = "企业成立时间＜12个月";
					flag = false;
				}
				
				//企业注册地不在本地
				if(flag && NO_FLAG.equals(RegisterAddFlag)){
					ErrorMes = "企业注册地不在本地";
					flag = false;
				}
				
				//无固定经营场所
				if(flag && NO_FLAG.equals(PlaceFlag)){
					ErrorMes = "企业在本地无固定经营场所";
					flag = false;
				}
				//近6个月的经营流水
				if(flag && NO_FLAG.equals(ConfirmTakingFlag)){
					ErrorMes = "没有近6个月的经营流水";
					flag = false;
				}
				//评分处于中分段时满足相应规则
				if(flag && "Z".equals(gradeA)){
					// A mid-grade self-employed applicant passes with an unsettled housing loan,
					// or a settled one together with local registration, or FamilyStatus "1".
					// Otherwise the check fails.
					boolean isHouse = false;
					int bankNormHouseNum = getHouseLoanMessage(qlca,worksheetId,"'1|正常', '2|逾期'");//名下是否存在正常未结清房屋贷款
					int bankNormHouseNumJSQ = getHouseLoanMessage(qlca,worksheetId, "'3|结清'");//名下是否存在已结清房贷
					if(bankNormHouseNum != 0){
						isHouse = true;
					}
					if(!isHouse && bankNormHouseNumJSQ != 0 && "010".equals(RegionCodeFlag)){
						isHouse = true;//户籍在本地且名下有已结清的房贷
					}
					if(!isHouse && "1".equals(FamilyStatus)){
						isHouse = true;//名下有可核查的房产
					}
					
					flag = isHouse;
					if(!flag){
						ErrorMes = "评分为中分段时不满足相应规则";
					}
				}
			}
			
			//受薪人士试算时
			if(flag && NO_FLAG.equals(bean.getAutoCalc())
			   && "020".equals(bean.getEmployeeType())){
				//现单位工作时间
				if(flag && WorkTime < 6){
					ErrorMes = "现单位工作时间＜6个月";
					flag = false;
				}
				
				//工作关系不在经办行所在地
				if(flag && "0".equals(WorkAddFlag)){
					ErrorMes = "工作关系不在经办行所在地";
					flag = false;
				}
				//获取年龄
				int age = DataConvert.toInt(queryString(qlca, "select nvl(floor(MONTHS_BETWEEN(to_date((select curdeductdate from ploan_setup),'yyyy-mm-dd'),to_date(xy.birthday,'yyyy-mm-dd')) / 12),0) as BirthDay from xyd_ydzy_pfk xy where xy.barcodeno=?", bean.getBarcodeNO()));
				
				//近6个月有无社保记录或公积金记录
				if(flag && "010".equals(bean.getNewCustomerType()) && NO_FLAG.equals(SocialInsuranceFlag)){
					ErrorMes = "近6个月内无社保记录或公积金记录";
					flag = false;
				}
				//评分处于中分段时满足相应规则
				if(flag && "010".equals(bean.getNewCustomerType()) &&
						"Z".equals(gradeA) && age < 28){
					ErrorMes = "评分位于中分段，且年龄＜28岁";
					flag = false;
				}
				//校验收入
				if(flag){
					// The income rule runs last. It sets its own ErrorMes only when it fails.
					flag = checkIncomeMonthly(qlca, infoMap, bean.getNewCustomerType(), bean.getSaleChannel());
				}
			}
			return flag;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	private String pricingCalculation(Transaction qlca, String customerType,
			String schemeNo,String autoCalc,String worksheetId) throws Exception {
		ResultSet rs;
		String sql = "";
		double litbusinesssum = 0.0d , dbbusinesssum = 0.0d;
		
		//可贷金额上下限
		if("".equals(schemeNo) || "99".equals(schemeNo)){
			sql =  "select ns.litbusinesssum as litbusinesssum,ns.dbbusinesssum as dbbusinesssum from NewCustomer ns where customertype=?";
		}else{
			sql = "select nts.moneyleast as litbusinesssum,nts.moneymost  as dbbusinesssum from newcustomerbus ns,newcustomerpricebus nts where ns.serialno=nts.customertypeserialno and ns.customertype=? and ns.schemeno=?";
		}
		
		printDebug("决策引擎接口", "定价可贷金额上下限", new Date(), sql);
		PreparedStatement ps = qlca.conn.prepareStatement(sql);
		ps.setString(1, customerType);
		// The second bind is added under the same condition that chose the two-placeholder SQL, so
		// the bind count always matches the statement.
		if(!("".equals(schemeNo) || "99".equals(schemeNo))){
			ps.setString(2, schemeNo);
		}
		rs = ps.executeQuery();
		
		if(rs.next()){
			litbusinesssum = DataConvert.toDouble(rs.getString("litbusinesssum"));
			dbbusinesssum = DataConvert.toDouble(rs.getString("dbbusinesssum"));
		}
		rs.close();
		ps.close();
		return litbusinesssum+"@"+dbbusinesssum+"@NUM";
	}
	
	private double getAcctRate(Transaction qlca,String customerName,String certType, String certId,String customerType,String schemeNo,String customerColumnType,String employeeType,String zone) throws Exception{//获取实际贷款利率
		
		String ActRate = "";
		
		//征信流水信息及实际利率
		CalculateCustomerScore calculateCustomerScore = new CalculateCustomerScore();
		
		calculateCustomerScore.setAttribute("sFULLNAME", customerName);
		calculateCustomerScore.setAttribute("sCERTTYPE", certType);
		calculateCustomerScore.setAttribute("sCERTID", certId);
		calculateCustomerScore.setAttribute("sNEWCUSTOMERTYPE", customerType);
		calculateCustomerScore.setAttribute("sSCHEMENO", schemeNo);
		calculateCustomerScore.setAttribute("sCUSTOMERCOLUMNTYPE", customerColumnType);
		calculateCustomerScore.setAttribute("sChild", "");
		calculateCustomerScore.setAttribute("sEmployeeType", employeeType);
		calculateCustomerScore.setAttribute("sOrgId", zone);
		ActRate = (String)calculateCustomerScore.run(qlca);
		ActRate = DataConvert.toString(ActRate.split("@")[1].replace("#", "")).replace("#", "");
		return DataConvert.toDouble(ActRate);
	}
	
	/**
	 * Returns the "|"-separated loan terms, with later rules overriding earlier ones.
	 * Self-employed types 010 and 060 get 12|24|36 for the housing, car and active-credit cases,
	 * and everything else starts at 12|24|36|48. Scheme 460 then forces 12|24|36|48, scheme 450
	 * forces 12|24, and the regular 99/487 with flag "0" sets 12|24|36 for self-employed and
	 * 12|24|36|48 otherwise.
	 */
	private String getLoanTerm(Transaction qlca, String customerType,
			String schemeNo,String employeeType,String isNewCustomerFlag) throws Exception{//授信期限

		// This initial value is always replaced by the if/else that follows.
		String loanTermStr = "12|";
		//010、060表示自雇
		if(("010".equals(customerType) || "060".equals(customerType)) 
			&& ("470".equals(schemeNo) || "471".equals(schemeNo) || "473".equals(schemeNo) || "474".equals(schemeNo) || "475".equals(schemeNo) 
					|| "476".equals(schemeNo) || "1".equals(isNewCustomerFlag))){
			loanTermStr = "12|24|36";//自雇：房贷、车贷方案或主动授信
		}else{
			loanTermStr = "12|24|36|48";
		}
		
		if("460".equals(schemeNo)){
			loanTermStr = "12|24|36|48";//公务员
		}
		if("450".equals(schemeNo)){
			loanTermStr = "12|24";//小额新一贷
		}
		
		//常规新一贷
		if(("99".equals(schemeNo) || "487".equals(schemeNo)) && NO_FLAG.equals(isNewCustomerFlag)){
			if("010".equals(customerType) || "060".equals(customerType)){
				loanTermStr = "12|24|36";//自雇（常规）
			}else{
				loanTermStr = "12|24|36|48";//受薪（常规）
			}
		}
		
		return loanTermStr;
	}
	
	/**
	 * Type 010 is tested on income × 1.2 and type 020 on income × 2, against 5000 in town ("010")
	 * and 4000 otherwise. For example, a salaried 2400 gives 4800: that fails in town and passes
	 * elsewhere. Any other customer type always passes.
	 */
	private boolean checkIncomeMonthly(Transaction qlca, HashMap<String, String> infoMap,String customerType, String saleChannel) throws Exception{//月平均收入校验规则
		boolean flag = true;
		
		if("010".equals(getCityType(qlca,saleChannel))){//城镇
			if("010".equals(customerType)){//自雇
				if(PersonalIncomeMonthly*1.2<5000){
					flag = false;
				}
			} 

			if("020".equals(customerType))//受薪
			{
				if(PersonalIncomeMonthly*2<5000){
					flag = false;
				}
			}
		}else{
			if("010".equals(customerType)){//自雇
				if(PersonalIncomeMonthly*1.2<4000){
					flag = false;
				}
			} 

			if("020".equals(customerType))//受薪
			{
				if(PersonalIncomeMonthly*2<4000){
					flag = false;
				}
			}
		}
		
		if(!flag)
		{
			ErrorMes = "常规-受薪人士月收入校验未通过";
		}
		return flag;
	}
	
	/**
	 * Returns "010" when the sale channel's owning org belongs to one of the listed orgs, and
	 * "020" otherwise. A count query returns a row, so the empty default is only seen if no row
	 * comes back.
	 */
	private String getCityType(Transaction qlca,String SaleChannel) throws Exception{
		String Count = "";
		String sql = "select count(1) as Count from sale_channel"+
					" where channelcode = ?"+
					" and belongorg in (select belongorgid from org_belong where orgid in ('200580', '200680', '200690', '200650', '200520'))";
		PreparedStatement ps = qlca.conn.prepareStatement(sql);
		try {
			ps.setString(1, SaleChannel);
			ResultSet rs = ps.executeQuery();
			if(rs.next())
			{
				if(DataConvert.toInt(rs.getString("Count")) > 0){
					Count = "010";//城镇
				}else{
					Count = "020";//农村
				}
			}
			rs.close();
		} finally {
			ps.close();
		}
		return Count;
	}
	
	/**
	 * Binds each parameter as a string, in order, and returns the first column of the first row,
	 * or null when there is no row. Both the statement and the result set are closed even when the
	 * query throws.
	 */
	private String queryString(Transaction qlca, String sql, String... params) throws Exception {
		PreparedStatement ps = qlca.conn.prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			ResultSet rs = ps.executeQuery();
			try {
				return rs.next() ? rs.getString(1) : null;
			} finally {
				rs.close();
			}
		} finally {
			ps.close();
		}
	}
	
	//客户在贷笔数
	private int checkCustomerColumn(Transaction qlca, String customerId) throws Exception{
		int Count = 0;
		String sql = "select count(1) as Count from loan_balance lb where lb.loanstatus in ('0', '1') and lb.businesstype in ('1140010', '1140020', '1140030', '1140050', '1140100', '1140110', '1150060')"
			+" and lb.customerid = '"+customerId+"'";
		ASResultSet rs = qlca.getASResultSet(sql);
		
		if(rs.next())
		{
			Count = DataConvert.toInt(rs.getString("Count"));
		}
		rs.close();
		return Count;
	}
	
	//名下有主动授信转贷款记录
	private int checkCustomerColumnCred(Transaction qlca, String customerId) throws Exception{
		int Count = 0;
		String sql = "select count(1) as countcred from customer_column cc where cc.checkflag = '1' and cc.customertype = '40' and cc.customerid='"+customerId+"'"; 
		ASResultSet rs = qlca.getASResultSet(sql);
		
		if(rs.next())
		{
			Count = DataConvert.toInt(rs.getString("countcred"));
		}
		rs.close();
		return Count;
	}
	
	/**
	 * Returns the code "ZYDQ_LISK099" when any credit detail of type 1 or 2 has a current overdue
	 * amount above zero, and an empty string otherwise. The result becomes ADD_MSG on every scheme
	 * bean.
	 */
	private String checkExpectedAmount(Transaction qlca, String worksheetId) throws Exception {

		int amount = DataConvert.toInt(qlca.getString(new StringBuilder(
				"select count(1) as count from ccf_pbc_bank_curr_overdue a, ccf_pbc_credit_detail b where a.refid = b.refid and a.ref_id = b.seq_no and b.credit_detail_type_cd in ('1', '2')")
				.append("and a.curr_overdue_amount > 0 and a.refid = '")
				.append(worksheetId).append("'").toString()));
		String addMsg = "";
		if (amount > 0) {
			addMsg = "ZYDQ_LISK099";//存在当前逾期
		}

		return addMsg;
	}
	
	//必须和选输项异常提示
	private void checkMustMessage(HashMap<String, String> infoMap,DecisionEngineMessageBean bean) throws Exception{
		
		WorkAddFlag = DataConvert.toString(infoMap.get("WorkAddFlag"));//工作关系
		
		if(YES_FLAG.equals(bean.getIsNewCustomerFlag()) || "470".equals(bean.getSchemeNo())
			|| "475".equals(bean.getSchemeNo()) || "460".equals(bean.getSchemeNo())
			|| "450".equals(bean.getSchemeNo()) 
			|| "471".equals(bean.getSchemeNo()) || "473".equals(bean.getSchemeNo()) 
			|| "474".equals(bean.getSchemeNo()) || "476".equals(bean.getSchemeNo())){
		
			// For active-credit, housing, car, 450 and 460 requests, at least one of region, work
			// relation or property must be given, and the monthly income must be above zero.
			if("".equals(RegionCodeFlag) && "".equals(WorkAddFlag) && "".equals(FamilyStatus)){
				throw new InputDataException("【工作关系/户籍所在地/本人名下有我行可核查的房产】必输其一");
			}
			
			if(PersonalIncomeMonthly<= 0){
				throw new InputDataException("【月收入】必须输入");
			}
		}
		
		if("450".equals(bean.getSchemeNo()) && NO_FLAG.equals(bean.getIsNewCustomerFlag())){
			EducationalFLag = DataConvert.toString(infoMap.get("EducationalFLag"));//学历类型是否全日制
			if("".equals(Degree)){
				throw new InputDataException("【学历】必须输入");
			}
			
			if("".equals(EducationalFLag)){
				throw new InputDataException("【学历类型是否全日制】必须输入");
			}
		}
		
		if("460".equals(bean.getSchemeNo()) && NO_FLAG.equals(bean.getIsNewCustomerFlag())){
			OfficialShipLevel = DataConvert.toString(infoMap.get("OfficialShipLevel"));//公务员级别
			if("".equals(OfficialShipLevel)){
				throw new InputDataException("【公务员级别】必须输入");
			}
		}
		
		//常规新一贷客户 受薪人士
		if(("".equals(bean.getSchemeNo()) || "99".equals(bean.getSchemeNo()) || "487".equals(bean.getSchemeNo())) 
				&& "020".equals(bean.getEmployeeType()) && NO_FLAG.equals(bean.getIsNewCustomerFlag())){
			if(WorkTime<= 0){
				throw new InputDataException("【现单位工作时间】必须输入");
			}
			if(PersonalIncomeMonthly<= 0){
				throw new InputDataException("【月收入】必须输入");
			}
			if("".equals(WorkAddFlag)){
				throw new InputDataException("【工作关系是否在经办单位所在地】必须输入");
			}
			
			SocialInsuranceFlag = DataConvert.toString(infoMap.get("SocialInsuranceFlag"));//社保缴存情况
			if("010".equals(bean.getNewCustomerType()) && "".equals(SocialInsuranceFlag)){
				throw new InputDataException("【近6个月是否有社保记录或公积金记录】必须输入");
			}
		}
		
		//常规新一贷客户 自雇人士
		if(("".equals(bean.getSchemeNo()) || "99".equals(bean.getSchemeNo()) || "487".equals(bean.getSchemeNo())) 
				&& "010".equals(bean.getEmployeeType()) && NO_FLAG.equals(bean.getIsNewCustomerFlag())){
			
			// DataConvert turns a missing Salary or EquityPercent into a number before testing, so
			// an absent value is caught by the zero or below-10 tests. For example, an equity of 8
			// is rejected, and 10 is accepted.
			Salary =DataConvert.toDouble(infoMap.get("Salary"));//近6个月的月均经营流水
			RegisterAddFlag =DataConvert.toString(infoMap.get("RegisterAddFlag")); //企业注册地是否在本地
			PlaceFlag =DataConvert.toString(infoMap.get("PlaceFlag")); //企业在本地有无固定经营场所
			ConfirmTakingFlag =DataConvert.toString(infoMap.get("ConfirmTakingFlag")); //近6个月的经营流水标志
			EquityPercent = DataConvert.toDouble(infoMap.get("EquityPercent"));//股权占比
			
			if(Salary==0.0d){
				throw new InputDataException("【近6个月的月均经营流水】必须输入");
			}
			if(IndustryAge==0){
				throw new InputDataException("【企业成立年限】必须输入");
			}
			if(EquityPercent < 10d){
				throw new InputDataException("【股权占比】不能小于10%");
			}
			
			if(IndustryAge==0){
				throw new InputDataException("【企业成立年限】必须输入");
			}
			if("".equals(RegisterAddFlag)){
				throw new InputDataException("【企业注册地址是否在本地】必须输入");
			}
			if("".equals(PlaceFlag)){
				throw new InputDataException("【在本地有无固定经营场所】必须输入");
			}
			if("".equals(ConfirmTakingFlag)){
				throw new InputDataException("【有无近6个月的经营流水】必须输入");
			}
		}
	}
	
	//组装方案信息
	private DecisionEngineBean exicuteInterFace(Transaction qlca, DecisionEngineBean temp, String intRate,
			String loanAmt, String maxLoanAmt, String minLoanAmt, String loanTerms, String customerType,
			String schemeNo, String schemeName, String isNewCustomerFlag, String employeeType, String worksheetId)
			throws Exception {
		temp.setINT_RATE(intRate);
		temp.setLOAN_AMT(loanAmt);
		temp.setMAX_LOAN_AMT(maxLoanAmt);
		temp.setMIN_LOAN_AMT(minLoanAmt);
		temp.setLOAN_TERM(loanTerms);
		temp.setSCHEME_CODE(schemeNo);
		temp.setSCHEME_NAME(schemeName);
		temp.setFLAG1(isNewCustomerFlag);
		temp.setADD_MSG(checkExpectedAmount(qlca, worksheetId));
		return temp;
	}
	
	//插入数据库
	private void setPS(PreparedStatement ps, String AutoCalc,
			String workQueuingNo, String SCHEME_NO, String SCHEME_NAME,
			String certType, String certId, String customName,
			String BusinessType, String subBusinessType, String localHouse,
			String SaleManager, String SaleChannel, String InputUser,
			String InputChannel, String CurInputUser,String ApplyAmount,String InRate,String addmsg) throws Exception{
		
		// The insert branch binds the 19 insert columns in order, ending with DeductDate as
		// INPUTDATE and status "1".
		if(YES_FLAG.equals(AutoCalc))//系统自动计算所有贷款方案时插入
		{
			ps.setString(1, workQueuingNo);
			ps.setString(2, SCHEME_NO);
			ps.setString(3, SCHEME_NAME);
			ps.setString(4, certType);
			ps.setString(5, certId);
			ps.setString(6, customName);
			ps.setString(7, BusinessType);
			ps.setString(8, subBusinessType);
			ps.setString(9, localHouse);
			ps.setString(10,SaleManager);
			ps.setString(11,SaleChannel);
			ps.setString(12,InputUser);
			ps.setString(13,InputChannel);
			ps.setString(14,CurInputUser);
			ps.setString(15,ApplyAmount);
			ps.setString(16,InRate);
			ps.setString(17,addmsg);
			ps.setString(18,DeductDate);
			ps.setString(19,"1");
		}else {
			// The update branch binds the current field values for the 16 input columns, then the
			// amount, rate, message, date and status "2", and finally the three WHERE keys.
			ps.setString(1, RegionCodeFlag);//户籍所在地
			ps.setString(2, WorkAddFlag);//工作关系
			ps.setString(3, Degree);//学历
			ps.setString(4, EducationalFLag);//学历标识  1：全日制  2：非全日制
			ps.setInt(5, WorkTime);//现单位工作时长
			ps.setString(6, OfficialShipLevel);//公务员级别
			ps.setDouble(7, PersonalIncomeMonthly);//月平均收入
			ps.setString(8, SocialInsuranceFlag);//社保缴存情况；1：有；0：无
			ps.setDouble(9, Salary);//近6个月的月均经营流水
			ps.setInt(10, IndustryAge);//成立年限
			ps.setString(11, RegisterAddFlag);//企业注册地址是否在本地
			ps.setString(12, PlaceFlag);//是否有固定经营场所
			ps.setString(13, ConfirmTakingFlag);//近6个月月均经营流水标志
			ps.setString(14, String.valueOf(ConfirmTakings));//近6个月月均经营流水
			
			ps.setString(15, FamilyCountFlag);//当地家庭人口
			ps.setString(16, String.valueOf(EquityPercent));//股权占比
			
			ps.setString(17, ApplyAmount);
			ps.setString(18, InRate);
			ps.setString(19,addmsg);
			ps.setString(20, DeductDate);
			ps.setString(21, "2");//状态
			
			ps.setString(22, workQueuingNo);
			ps.setString(23, SCHEME_NO);

			ps.setString(24, SCHEME_NAME);
		}
		
		// The row is only queued here. getDataClause executes the batch and commits once after the
		// loop.
		ps.addBatch();
	}
	
	//设置返回码
	private void esbTransactionPut(ESBTransaction tran, String msg,String status,String code) {
		tran.constantsList.put("RET_MSG", msg);
		tran.constantsList.put("RET_STATUS", status);
		tran.constantsList.put("RET_CODE", code);
	}
	
	/**
	 * Prints a tab-separated trace line to standard output and appends the SQL only when sql is
	 * non-null.
	 */
	protected static void printDebug(String runinfo, String messages,
			Date createDate, String sql) {
		StringBuilder builder = new StringBuilder();
		builder.append("running=").append(runinfo).append(" \t| ");
		builder.append("时间=").append(createDate).append("\t| ")
				.append(messages).append(sql == null ? "" : "SQL=" + sql);
		System.out.println(builder.toString());
	}

	/**
	 * Sets the three attributes the rule engines read and the term on the ObjectBean. The execute
	 * methods call this before every rule run, since the term differs per iteration.
	 */
	private void setUintMessage(ObjectBean bean, ScriptObject sObject, String customersNum,String min, String max,int nterm) throws Exception {
		sObject.setAttribute("HIGHESTDEBT", customersNum);
		sObject.setAttribute("SIGCREDITMINSUM", min); 
		sObject.setAttribute("SIGCREDITMAXSUM", max);
		bean.setBudgetReturnTerm(nterm);
	}
	
	/**
	 * Scheme 487 reads the multipliers from newcustomerbus by scheme and type, and every other
	 * scheme reads them from NewCustomer by type. The bind order follows that same choice. With no
	 * row, the attributes are left as they were.
	 */
	private void setUintMessageForNew(Transaction qlca,ObjectBean bean, ScriptObject sObject,String newCustomerType,String scheno) throws Exception {
		String sql = "";
		//家庭有本地房产客户常规新一贷
		if("487".equals(scheno)){
			sql = " select loanMultiple,bankMultiple,groupMultiple from newcustomerbus where schemeno=? and customertype=?";
		}else{
			sql = "select loanMultiple,bankMultiple,groupMultiple,dbbusinesssum from NewCustomer where customertype=?";
		}
		
		printDebug("决策引擎接口", "定价倍数取值", new Date(), sql);
		PreparedStatement ps = qlca.conn.prepareStatement(sql);
		if("487".equals(scheno)){
			ps.setString(1, scheno);
			ps.setString(2, newCustomerType);
		}else{
			ps.setString(1, newCustomerType);
		}
		ResultSet rs = ps.executeQuery();
		
		if(rs.next()){
			String loanMultiple = DataConvert.toString(rs.getString("loanMultiple")); 
			String bankMultiple = DataConvert.toString(rs.getString("bankMultiple"));
			String groupMultiple = DataConvert.toString(rs.getString("groupMultiple"));
			
			sObject.setAttribute("BASECREDITRATE", loanMultiple);
			sObject.setAttribute("BUSINESSRATE", bankMultiple);
			sObject.setAttribute("GROUPCREDITRATE", groupMultiple);
		}
		rs.close();
		ps.close();
	}
	
	/**
	 * Takes the largest settled car contract last paid within 6 months and at least 12 months
	 * long. It strips "期" from the term and computes the monthly payment from that amount and
	 * term. With no row it computes from term 0 and amount 0.
	 */
	private double getCarMonthPayAmt(Transaction qlca, String worksheetId,String condition2) throws Exception{
		double monthPaySum = 0.0;
		double contractsum = 0;
		int payment_cyc = 0;
		
		String sql2 = "select bci.credit_limit_amount as credit_limit_amount,to_number(replace(bci.payment_cyc,'期','')) as payment_cyc from ccf_pbc_bank_contract_info bci, ccf_pbc_credit_detail         cd,"+
			" ccf_pbc_bank_curraccount_info bci1"+
			" where bci.refid = cd.refid"+
			" and bci1.refid = cd.refid"+
			" and bci1.ref_id = cd.seq_no"+
			" and bci.ref_id = cd.seq_no"+
			" and bci.type_cd = '21'"+//个人汽车消费贷款
			" and bci.guarantee_type_cd in ('2', '5', '6')"+  
			" and ("+
			" cd.state = '3|结清' and bci.credit_limit_amount >= 0 and "+
			"months_between(to_date(to_char(sysdate, 'yyyy.mm.dd'),'yyyy.mm.dd'), case when bci1.recent_pay_date is null then to_date(bci1.state_end_month, 'yyyy.MM') else to_date(bci1.recent_pay_date, 'yyyy.mm.dd') end) <= 6 and "+
			"months_between(case when bci1.recent_pay_date is null then to_date(bci1.state_end_month, 'yyyy.MM')"+
			" else to_date('"+DeductDate+"', 'YYYY/MM/DD') end,to_date(bci.open_date, 'yyyy.mm.dd')) >= 12 "+
			") "+
			"and bci.account "+condition2+"and cd.refid = '"+worksheetId+"' order by bci.credit_limit_amount desc";
		printDebug("决策引擎接口", "他行车贷/本行车贷已结清取【合同金额】", new Date(),sql2);
		ASResultSet rs1 = qlca.getASResultSet(sql2);
		if (rs1.next()) {
			contractsum = DataConvert.toDouble(rs1.getString("credit_limit_amount"));
			payment_cyc = DataConvert.toInt(rs1.getString("payment_cyc"));
		}
		rs1.close();
		
		monthPaySum = calcActMonthPay(payment_cyc,contractsum);//每月还款额
		
		return monthPaySum;
	}
	
	/**
	 * Builds a LoanBalance with the base rate for product "010" and the given term, a 360-day
	 * basis and a maturity derived from a fixed put-out date. It returns the computed monthly
	 * payment, so the result depends only on amount and term.
	 */
	private Double calcActMonthPay(int payment_cyc, double contractsum) throws Exception{//计算每月还款额
		
		double baseRate = InterestRateConfig.getBaseRateVaue("010",payment_cyc);//根据产品编号和期限返回基准利率
		String rateMode = "02";//利率模式
		
		//计算每月还款额
		LoanBalance jBalance = new LoanBalance();
		jBalance.setReturnType("1");//还款方式
		jBalance.setReturnPeriod("1");//期数类型
		jBalance.setNormalBalance(contractsum);//合同金额
		jBalance.setRateCode("01");//利率代码
		jBalance.setExecuteRate(baseRate);//执行利率（年）
		jBalance.setBaseDays(360);//计息基准天数
		jBalance.setPutOutDate("2009/01/01");
		jBalance.setLoanTerm(payment_cyc);
		jBalance.setMaturityDate(DateTools.getMaturityDate(jBalance.getPutOutDate(), "M", jBalance.getLoanTerm()));
		jBalance.setRateMode(rateMode);
		jBalance.init(jBalance);

		return jBalance.getMonthPay();
	}

	/**
	 * condition is inserted as the body of an IN list; for example, "'1|正常', '2|逾期'" counts
	 * unsettled housing-type loans and "'3|结清'" counts settled ones. It returns the matching row
	 * count, or 0 when no row comes back.
	 */
	private int getHouseLoanMessage(Transaction qlca,String worksheetId, String condition) throws Exception {
		int bankNormHouseNum = 0;
		String sql2 = "";
		sql2 = " select count(1) as Count from ccf_pbc_bank_contract_info bci, ccf_pbc_credit_detail cd, "+
			" ccf_pbc_bank_curraccount_info bci1 where bci.refid = cd.refid and bci1.refid = cd.refid and bci1.ref_id = cd.seq_no and bci.ref_id = cd.seq_no and"+
			" ((bci.type_cd in ('11', '12', '13') and bci.guarantee_type_cd in ('2', '5', '6', '9')) or"+
			" (bci.type_cd = '99' and bci.guarantee_type_cd = '2' and to_number(substr(bci.payment_cyc, 0, length(bci.payment_cyc) - 1)) >= 96)   or"+
			" (bci.type_cd = '41' and bci.guarantee_type_cd in ('6', '2')) or"+
			" (bci.type_cd = '91' and bci.guarantee_type_cd in ('6', '2'))) and"+
			" cd.state in ("+condition+")"+
			" and cd.credit_detail_type_cd = '1'"+
			" and cd.refid = '"+worksheetId+"'"+
			" order by bci1.scheduled_payment_amount desc";
		printDebug("决策引擎接口", "查询是否存在结清房贷和未结清房贷", new Date(),sql2);
		ASResultSet rs1 = qlca.getASResultSet(sql2);
		if (rs1.next()) {
			bankNormHouseNum = DataConvert.toInt(rs1.getString("Count"));
		}
		rs1.close();
		return bankNormHouseNum;
	}
	
	/**
	 * Picks the settled own-bank (account <> 'X') housing contract opened at least 12 months ago
	 * with the largest contract amount, and returns its computed monthly payment.
	 * checkOtherBankHousingLoan compares this against the scheduled payment.
	 */
	private double getHouseMonthPayAmt(Transaction qlca, String worksheetId) throws Exception {
		double monthPaySum = 0.0;
		double contractsum = 0;
		int payment_cyc = 0;
		String sql2 = "";
		
		sql2 = " select bci.credit_limit_amount,to_number(replace(bci.payment_cyc,'期','')) as payment_cyc  from ccf_pbc_bank_contract_info bci, ccf_pbc_credit_detail cd,"+
			" ccf_pbc_bank_curraccount_info bci1"+
			" where bci.refid = cd.refid"+
			" and bci1.refid = cd.refid" +
			" and bci1.ref_id = cd.seq_no" +
			" and bci.ref_id = cd.seq_no" +
			" and bci.payment_rating in ('01', '02', '03', '04', '05', '06')" +
			" and months_between(to_date('"+DeductDate+"', 'YYYY/MM/DD'), to_date(bci.open_date, 'yyyy.mm.dd')) >=12 " +
			" and"+
			" ("+
			" (bci.type_cd in ('11', '12', '13') and bci.guarantee_type_cd in ('2', '5', '6', '9'))"+
			"  or"+
			" (bci.type_cd = '99' and bci.guarantee_type_cd = '2' and to_number(substr(bci.payment_cyc, 0, length(bci.payment_cyc) - 1)) >= 96)"+
			"  or" +
			" (bci.type_cd = '41' and bci.guarantee_type_cd in ('6', '2'))"+
			"  or" +
			" (bci.type_cd = '91' and bci.guarantee_type_cd in ('6', '2'))" +
			" )"+
			" and cd.credit_detail_type_cd = '1'"+
			" and cd.refid = '"+worksheetId+"'"+//取样个人
			" and cd.state ='3|结清'"+//取样状态为“结清”
			" and bci.account <> 'X'"+
			" order by bci.credit_limit_amount desc";
		printDebug("决策引擎接口", "本行已结清房贷【合同金额】", new Date(),sql2);
		ASResultSet rs1 = qlca.getASResultSet(sql2);
		if (rs1.next()) {
			contractsum = DataConvert.toDouble(rs1.getString("credit_limit_amount"));
			payment_cyc = DataConvert.toInt(rs1.getString("payment_cyc"));
		}		
		rs1.close();
		monthPaySum = calcActMonthPay(payment_cyc,contractsum);
		return monthPaySum;
	}
	
	//户籍、工作关系、房产任一必须在经办行所在地
	private boolean checkInfo(){
		boolean flag = true;
		if(!"010".equals(RegionCodeFlag) && !"1".equals(WorkAddFlag) && !"1".equals(FamilyStatus))
		{
			flag = false;
			ErrorMes = "规则'户籍、工作关系、房产任一必须在经办行所在地'不满足，请核实";
		}
		return flag;
	}
}

/*
 * Handles one ESB request that screens a personal loan application tied to an image barcode.
 * execute hands off to getWhereClause, which reads the request fields and runs a fixed series of
 * gates: required fields, delimiter and code-table checks, barcode reuse, salesperson limits, the
 * credit report, the score-card score, the low-score and conflict checks, and then the admission
 * rule set. Each gate that fails writes a failure message, status and code into
 * esbTransaction.constantsList and stops. Once the credit-report step has started, saveYDZY
 * records the barcode row in xyd_ydzy_pfk and commits, whatever the outcome.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.app.lending.bizlets.CalculateCustomerScore;
import com.velvora.app.lending.bizlets.CalculateRateQueryRecord;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.impl.bank.bizlets.BusinessOpposeCheck;
import com.velvora.impl.szpab.ei.CCFTools;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.ESBTransaction;
import com.velvora.impl.szpab.interfaces.IExecuteUnit;
import com.velvora.script.AmarInterpreter;
import com.velvora.script.Anything;
import com.dc.eai.data.CompositeData;

import java.sql.PreparedStatement;
import java.util.Date;
import java.util.Map;

/**
 * 个贷-营短自影像随动接口
 */
public class QueryYDZYXYDScore implements IExecuteUnit {
	
	//执行校验并返回响应报文
	@Override
	public CompositeData execute(CompositeData compositeData, ESBTransaction esbTransaction, Transaction Sqlca) throws Exception {
		// getWhereClause returns null on every path, so the outcome of a request travels only in
		// the RET_* entries it leaves in esbTransaction.constantsList.
		return esbTransaction.getResponseCompositeData(getWhereClause(compositeData,esbTransaction,Sqlca),Sqlca.conn);
	}
	
	//设置返回信息
	public void esbTransactionPut(ESBTransaction esbTransaction,String RET_MSG,String RET_STATUS,String RET_CODE) {
    	// Each call overwrites all three keys, so the last call made during a request decides the
    	// reply.
    	esbTransaction.constantsList.put("RET_MSG",RET_MSG);//返回说明
    	esbTransaction.constantsList.put("RET_STATUS",RET_STATUS);//返回状态
    	esbTransaction.constantsList.put("RET_CODE",RET_CODE);//错误码
    }
	
	//获取人行报告
	public String getCCFInfo(Transaction conn,String certType,String certID,String customerFullName,String orgID,String customerType,String query_reason,String qddz,String imageNos) throws Exception{
		CCFTools ccf = new CCFTools(conn);
		// The caller treats a return value of "F" as a failed credit-report fetch.
		return ccf.getCCFInfo(conn,certType,certID,customerFullName,orgID,customerType,query_reason,qddz,false,imageNos);
	}
	
	//查询语句
	public Map getWhereClause(CompositeData compositeData,ESBTransaction esbTransaction,Transaction Sqlca) throws Exception {
		// The fields are read once here and reused by the checks, the rule parameters and the
		// saved log row.
		String GLOBAL_TYPE = DataConvert.toString((String) ESBInstance.getValue(compositeData,"GLOBAL_TYPE"));//证件类型
		String GLOBAL_ID = DataConvert.toString((String) ESBInstance.getValue(compositeData,"GLOBAL_ID"));//证件号码
		String CLIENT_NAME = DataConvert.toString((String) ESBInstance.getValue(compositeData,"CLIENT_NAME"));//客户姓名
		String BUSS_TYPE = DataConvert.toString((String) ESBInstance.getValue(compositeData,"BUSS_TYPE"));//业务类型
		String SUB_BUSS_TYPE = DataConvert.toString((String) ESBInstance.getValue(compositeData,"SUB_BUSS_TYPE"));//业务子类型
		String estateMsg = DataConvert.toString((String) ESBInstance.getValue(compositeData,"ESTATE_MSG"));//是否本地房产
		// A blank LOCAL_YEAR becomes 0. A non-numeric value throws NumberFormatException here,
		// before the try block, so no row is saved and the exception leaves execute.
		double LOCAL_YEAR = "".equals(DataConvert.toString((String) ESBInstance.getValue(compositeData,"LOCAL_YEAR")).trim()) ? 0 : Double.parseDouble((String) ESBInstance.getValue(compositeData,"LOCAL_YEAR")); //在本地连续年限
		String isLocalCitizen = DataConvert.toString((String) ESBInstance.getValue(compositeData,"IS_LOCAL_CITIZEN")); //是否本市户籍
		String CLIENT_TYPE = DataConvert.toString((String) ESBInstance.getValue(compositeData,"CLIENT_TYPE")); //员工类型 010贡献类 020操作类 030车辆类
		String IMAGE_NO = DataConvert.toString((String) ESBInstance.getValue(compositeData,"IMAGE_NO")); //条形码编号
		String SALES_PERSON_NO = DataConvert.toString((String) ESBInstance.getValue(compositeData,"SALES_PERSON_NO")); //查询人
		String SALE_CHANNEL_CODE = DataConvert.toString((String) ESBInstance.getValue(compositeData,"SALE_CHANNEL_CODE")); //销售渠道编码
		String RECOMMENDER_NAME = DataConvert.toString((String) ESBInstance.getValue(compositeData,"RECOMMENDER_NAME")); //推荐当前首次录入人员
		String CHANNEL_TYPE = DataConvert.toString((String) ESBInstance.getValue(compositeData,"CHANNEL_TYPE")); //录入人员所在渠道类型  20--营短自 、04--直销团队、30--直属团队
		String OPERATOR_CODE = DataConvert.toString((String) ESBInstance.getValue(compositeData,"OPERATOR_CODE")); //录入人员柜员号
		String channelCode = DataConvert.toString((String) ESBInstance.getValue(compositeData,"CHANNEL_CODE")); //渠道信息
		String BIRTH_DATE = DataConvert.toString((String) ESBInstance.getValue(compositeData,"BIRTH_DATE"));
		String SEX = DataConvert.toString((String) ESBInstance.getValue(compositeData,"SEX"));
		String Marry = DataConvert.toString((String) ESBInstance.getValue(compositeData,"MARITAL_STATUS"));
		String Degree = DataConvert.toString((String) ESBInstance.getValue(compositeData,"EDUCATION"));
		String FamilyDegree = DataConvert.toString((String) ESBInstance.getValue(compositeData,"FAMILY_STATUS"));
		
		//非空验证
		if(!check(channelCode,GLOBAL_TYPE, GLOBAL_ID,CLIENT_NAME,BUSS_TYPE,SALES_PERSON_NO,SALE_CHANNEL_CODE, CHANNEL_TYPE,OPERATOR_CODE, BIRTH_DATE, SEX, IMAGE_NO, Marry, Degree, FamilyDegree)) {
		    // Any empty required field rejects the request with code 1111, before the database is
		    // queried.
		    esbTransactionPut(esbTransaction,"否决:必输字段不能为空","F","1111");
			return null;
		}		
		
		//规则参数字段不能含有分隔符
		if(hasRuleDelimiter(GLOBAL_ID, GLOBAL_TYPE, CLIENT_TYPE, BIRTH_DATE, isLocalCitizen, estateMsg)) {
		    esbTransactionPut(esbTransaction,"否决:字段含有非法字符","F","1111");
			return null;
		}
		
		//本地房产（页面）没有所配置代码 报错
		if(changeCodeTrance(Sqlca,"HouseProperty",estateMsg)){
			throw new Exception("本地房产无此代码");
		}
		
		//是否本地户籍（页面）没有所配置代码 报错
		if("1140130".equals(BUSS_TYPE)){
			if(changeCodeTrance(Sqlca,"CustomerLocation",isLocalCitizen)){
				throw new Exception("是否本地户籍无此代码");
			}
		}else{
			if(changeCodeTrance(Sqlca,"YesNo",isLocalCitizen)){
				throw new Exception("是否本地户籍无此代码");
			}
		}
		
		//1.判断该OCR条码是否已进件
		String sql_ = "select p.status from xyd_ydzy_pfk p where p.barcodeno='" + escapeSql(IMAGE_NO) + "'";
		// Any non-empty status for this barcode means an earlier submission exists, so the barcode
		// is rejected with 9999.
		if(!"".equals(DataConvert.toString(Sqlca.getString(sql_)))){
			esbTransactionPut(esbTransaction,"否决:该条码已经进件正在处理中...","F","9999");
			return null;
		}
		
		//2.营销人员征信授权书不合格次数判断
		String sql1 = "select count(barcodeno) from xyd_ydzy_pfk where salemanager='"+escapeSql(SALES_PERSON_NO)+"' and label='1'";
		// Three or more rows with label '1' for this salesperson reject the request. Two still
		// pass.
		if(DataConvert.toInt(Sqlca.getString(sql1))>2){
			esbTransactionPut(esbTransaction,"否决:营销人员多次征信授权书不合格","F","1112");
			return null;
		}
		
		//3.客户经理黑名单校验及信用贷款笔数限制
		if("1140130".equals(BUSS_TYPE)){
		// A salesperson whose WORKID appears in SALE_BLACKLIST cannot submit product 1140130.
		String checkSalesPerson = DataConvert.toString(Sqlca.getString("Select SB.USERID From SALE_BLACKLIST SB,SALE_MANAGER SM Where SB.USERID = SM.WORKID AND SM.SERIALNO = '"+escapeSql(SALES_PERSON_NO)+"'"));
		if(!"".equals(checkSalesPerson)){
			esbTransactionPut(esbTransaction,"否决：该笔业务客户经理不具备申办贷贷平安业务的资格","F","1111");
			return null;
		}
		// The credit-loan limit is read from Attribute8 of a fixed code_library item.
		int SW_COUNT = DataConvert.toInt(Sqlca.getString("select Attribute8 from Code_library where codeno='SWCreditApplyCheck' and itemno='2011020'"));
		int XY_COUNT = DataConvert.toInt(Sqlca.getString("select count(*) from business_contract bc,customer_info ci where bc.customerid = ci.customerid and ((businesstype like '2140%' or businesstype = '1140130')) and businesssum > 0 and FreezeFlag = '1' and FinishDate is null and PutOutType in ('010', '030') and ci.certtype = '"+ escapeSql(GLOBAL_TYPE) +"' and ci.certid = '" + escapeSql(GLOBAL_ID) + "'"));
		// The current application counts toward the limit. With a limit of 3 and 3 open credit
		// contracts, 3 < 4, so the request is rejected with the message "4 loans".
		if(SW_COUNT < (XY_COUNT + 1)){
			esbTransactionPut(esbTransaction,"否决：该客户目前有"+(XY_COUNT + 1)+"笔信用贷款（含本笔），超过信用类授信"+SW_COUNT+"笔的限制","F","1111");
			return null;
		}
		}
		
		// logId and channel are declared outside the try so the finally block can log whatever
		// values were reached before an early return or an exception.
		String logId = "";
		String channel = "";
		// orgId is the branch that owns the sale channel. It feeds the credit report, the score
		// card and the rule parameters.
		String orgId =  Sqlca.getString("select sc.belongorg from sale_channel sc where sc.channelcode='"+escapeSql(SALE_CHANNEL_CODE)+"'");
		// The salesperson is identified by the uppercased WORKID, or by SERIALNO when WORKID is
		// null or empty. That value goes to the credit report as its customerType argument.
		String customerType =  Sqlca.getString("select case when (sm.workid is null or sm.workid = '') then sm.serialno else upper(sm.workid) end from sale_manager sm where serialno='"+escapeSql(SALES_PERSON_NO)+"'");
		try{
			//4.获取人行征信报告
			String reg = getCCFInfo(Sqlca,GLOBAL_TYPE, GLOBAL_ID,CLIENT_NAME,DataConvert.toString(orgId),DataConvert.toString(customerType),BUSS_TYPE, SALES_PERSON_NO,IMAGE_NO);
			// Every return or exception from this point on still passes through the finally block,
			// so a rejected request is logged too.
			if("F".equals(DataConvert.toString(reg))){
				esbTransactionPut(esbTransaction,"获取人行报告失败","F","9001");
				return null;
			}
			
			//5.获取个贷评分卡评分 
			String isNew = "";
			// The org passed to the score card is the relativeorgid of orgId, and it is passed in
			// the employeeStatus slot. FamilyDegree is passed in the localhouseflag slot, and
			// isNew is always empty.
			String temp[] = getPFKScore(CLIENT_NAME, GLOBAL_TYPE, GLOBAL_ID, isNew, CLIENT_TYPE, Sqlca.getString("select relativeorgid from org_info where orgid = '"+orgId+"'"),Marry, Degree, FamilyDegree, SEX, Sqlca).split("@");
			// The score is the fourth '@'-separated part with '#' removed. For example, a result
			// of "a@b@c@#612#" gives channel "612". A result with fewer than four parts throws
			// ArrayIndexOutOfBoundsException, which the catch block reports as 9999.
			channel = "".equals(DataConvert.toString(temp[3].replace("#", ""))) ? "" : DataConvert.toString(temp[3].replace("#", ""));
			if(channel == null || "".equals(channel)){
				esbTransactionPut(esbTransaction,"获取人行报告成功，但个贷发生内部错误","F","9002");
				return null;
			}
			
			//6.评分卡低分校验
			if("1140130".equals(BUSS_TYPE)){
				// For 1140130, a score at or below the configured alarm score is rejected. If the
				// score equals the threshold, the request is still rejected.
				double jdldScoreAlarm=DataConvert.toDouble(channel);
				double jdldPFKAlarmScore = DataConvert.toDouble(Sqlca.getString("SELECT itemattribute FROM code_library WHERE codeno='JDLDPingFenKaAlarmScore' AND isinuse='1'"));
				if(jdldScoreAlarm<=jdldPFKAlarmScore){//低分否决
					esbTransactionPut(esbTransaction,"低分否决","F","1113");
					return null;
				}
			}else{
				String SCOREZDG = new CalculateRateQueryRecord().scoreZDG(Sqlca,orgId,CLIENT_TYPE,channel); //自动岗（个贷违约率评分转换）
				// A "D" grade rejects only employee types 010 and 020. Type 030 passes with a D.
				if(("D".equals(SCOREZDG) && "010".equals(CLIENT_TYPE)) || ("D".equals(SCOREZDG) && "020".equals(CLIENT_TYPE))){
					esbTransactionPut(esbTransaction,"低分否决","F","1113");
					return null;
				}
			}
			
			//业务互斥校验开关
			if("1".equals(Sqlca.getString("Select ItemDescribe from Code_Library Where codeno = 'BusinessOpposeCheck' and itemNo ='QueryYDZYXYDScore'"))) {
				//撞单校验
				String retTips = BusinessOpposeCheck.businessOpposeCheck(GLOBAL_TYPE,GLOBAL_ID,BUSS_TYPE,Sqlca);
				// An empty retTips means no conflicting business was found. A reply containing
				// "error" has that marker removed and is shown as is. Any other reply lists the
				// conflicting business.
				if(!"".equals(retTips)) {
					if(retTips.contains("error")) {
						esbTransactionPut(esbTransaction,retTips.replace("error", ""),"F","1111");
					} else {
						esbTransactionPut(esbTransaction,"该客户已有的业务（"+retTips+"）与当前业务互斥","F","1111");
					}
					return null;
				}
			}

			//7.准入规则执行
			System.out.println("----------------------------------执行规则组开始-----------------------------------------:start="+ new Date());
			AmarInterpreter ai = new AmarInterpreter();
			// These key=value pairs are joined with ';'. hasRuleDelimiter has already checked the
			// user-supplied values in this string for the separator characters.
			String parameters = "CertID="+ GLOBAL_ID
								+";CertType="+ GLOBAL_TYPE
								+";Employee="+ CLIENT_TYPE
								+";BirthDay="+ BIRTH_DATE//年龄传入出生日期
								+";Score="+ channel
								+";CustomerLocation="+ isLocalCitizen//是否本地户籍
								+";HouseProperty="+ estateMsg
								+";LocalYear="+ LOCAL_YEAR
								+";OrgID="+orgId;
			Anything anything = null;
			// Product 1140130 runs rule set RS_167 and product 1140100 runs RS_170.
			if("1140130".equals(BUSS_TYPE)){
				anything = ai.explain(Sqlca,"!规则组.参数执行(RS_167,"+ parameters +")");
			}else if("1140100".equals(BUSS_TYPE)){
			    anything = ai.explain(Sqlca,"!规则组.参数执行(RS_170,"+ parameters +")");
			}
			logId = anything.toStringValue();
			String result = logId;
			//准入规则返回OutCome和LogID，否则整体作为结果
	   		if(result.indexOf("OutCome=")>=0){
	   			logId = StringFunction.getProfileString(result, "LogID");
	   			result = StringFunction.getProfileString(result, "OutCome");	   			
	   		}
			System.out.println("---------------------------------------LOGID = "+ logId);
			
			System.out.println("----------------------------------执行规则组结束-----------------------------------------:useTime="+ new Date());
			// REJECT fails every product. L1, meaning a blank credit history, stops only product
			// 1140130 with code 1001, so the channel can decide manually.
			if("REJECT".equals(result)){
			esbTransactionPut(esbTransaction,"否决:准入规则不通过","F","1111");		
				return null;
			}else if("L1".equals(result) && "1140130".equals(BUSS_TYPE)){
			    esbTransactionPut(esbTransaction,"该客户信用记录空白，请自行判断是否允许准入","F","1001");		
				return null;
			}
			// Only a request that passes every gate reaches the success reply S/0000.
			if(!"".equals(channel))
				esbTransactionPut(esbTransaction,"通过","S","0000");		
		}catch(Exception e){
			// Any exception inside the try becomes a failure reply whose message is the exception
			// text.
			esbTransactionPut(esbTransaction,e.getMessage(),"F","9999");
			return null;
		}finally{
			// The finally block runs on every exit from the try, including each early return, so
			// the barcode row always records the current score and rule log id.
			saveYDZY(Sqlca,GLOBAL_TYPE, GLOBAL_ID,CLIENT_NAME,BUSS_TYPE, SUB_BUSS_TYPE, estateMsg, CLIENT_TYPE,
					IMAGE_NO, SALES_PERSON_NO, SALE_CHANNEL_CODE, RECOMMENDER_NAME, CHANNEL_TYPE, OPERATOR_CODE, channel,channelCode, BIRTH_DATE, SEX, logId);
		}
		// Every path returns null, including success. The result is carried only by the RET_*
		// values.
		return null;
		
	}
	
	/**
	 * The first parameter receives channelCode. The fields are tested in order and the first empty
	 * or null one returns false. The marital status, education and family fields are tested only
	 * for empty.
	 */
	public boolean check(String URL,String GLOBAL_TYPE, String GLOBAL_ID,String CLIENT_NAME,String BUSS_TYPE,String SALES_PERSON_NO,String SALE_CHANNEL_CODE, String CHANNEL_TYPE,String OPERATOR_CODE, String BIRTH_DATE, String SEX, String IMAGE_NO, String Marry, String Degree, String FamilyDegree){
		if("".equals(URL) || URL == null){
			return false;
		}else if("".equals(GLOBAL_TYPE) || GLOBAL_TYPE == null){
			return false;
		}else if("".equals(GLOBAL_ID) || GLOBAL_ID == null){
			return false;
		}else if("".equals(CLIENT_NAME) || CLIENT_NAME == null){
			return false;
		}else if("".equals(BUSS_TYPE) || BUSS_TYPE == null){
			return false;
		}else if("".equals(SALES_PERSON_NO) || SALES_PERSON_NO == null){
			return false;
		}else if("".equals(SALE_CHANNEL_CODE) || SALE_CHANNEL_CODE == null){
			return false;
		}else if("".equals(CHANNEL_TYPE) || CHANNEL_TYPE == null){
			return false;
		}else if("".equals(OPERATOR_CODE) || OPERATOR_CODE == null){
			return false;
		}else if("".equals(BIRTH_DATE) || BIRTH_DATE == null){
			return false;
		}else if("".equals(SEX) || SEX == null){
			return false;
		}else if("".equals(IMAGE_NO) || IMAGE_NO == null){
			return false;
		}else if("".equals(Marry) || "".equals(Degree) || "".equals(FamilyDegree)){
			return false;
		}
		return true;
	}
	
	//记录日志
	public void saveYDZY(Transaction SqlcaRepository,String GLOBAL_TYPE, String GLOBAL_ID,String CLIENT_NAME,String BUSS_TYPE, String SUB_BUSS_TYPE, String estateMsg, String CLIENT_TYPE,
			String IMAGE_NO, String SALES_PERSON_NO, String SALE_CHANNEL_CODE, String RECOMMENDER_NAME, String CHANNEL_TYPE
			,String OPERATOR_CODE, String channel,String channelCode, String BIRTH_DATE, String SEX,String logId) throws Exception {
	
			// The row is keyed by barcode. An existing row is updated in place, otherwise a new
			// row is inserted, so resubmitting a barcode never creates a second row.
			if(SqlcaRepository.getDouble("select count(1) from xyd_ydzy_pfk where BARCODENO='"+escapeSql(IMAGE_NO)+"'") > 0){
				// The barcode is the last bind parameter (18) because it appears in the WHERE
				// clause, while the insert below binds it at position 8.
				PreparedStatement ps =SqlcaRepository.conn.prepareStatement(" update xyd_ydzy_pfk y set CERTTYPE=?, CERTID=?, CUSTOMERNAME=?, BUSINESSTYPE=?, SUBBUSINESSTYPE=?, HASLOCALHOUSE=?, EMPLOYEETYPE=?, SALEMANAGER=?, SALECHANNEL=?, INPUTUSER=?, INPUTCHANNEL=?, CURINPUTUSER=?, SCORE=?, CHANNEL=?, BIRTHDAY=?, SEX=?, LOGID=? where y.BARCODENO=?");
				ps.setString(1, GLOBAL_TYPE); //证件类型
				ps.setString(2, GLOBAL_ID); //证件号码
				ps.setString(3, CLIENT_NAME); //姓名
				ps.setString(4, BUSS_TYPE);//产品代码
				ps.setString(5, SUB_BUSS_TYPE);//子产品
				ps.setString(6, estateMsg);//是否本地房产
				ps.setString(7, CLIENT_TYPE);//员工类型
				ps.setString(8, SALES_PERSON_NO);//营销经理
				ps.setString(9, SALE_CHANNEL_CODE);//渠道经费码
				ps.setString(10, RECOMMENDER_NAME);//推荐人
				ps.setString(11, CHANNEL_TYPE);//渠道类
				ps.setString(12, OPERATOR_CODE);//柜员号
				ps.setString(13, channel);//评分卡评分
				ps.setString(14, channelCode);//渠道信息
				ps.setString(15, BIRTH_DATE);//出生日期
				ps.setString(16, SEX);//性别
				ps.setString(17, logId);//准入卡ID
				ps.setString(18, IMAGE_NO);//ocr条码号
				ps.executeUpdate();
				ps.close();
				ps = null;
			}else{
	 			PreparedStatement ps =SqlcaRepository.conn.prepareStatement(" insert into xyd_ydzy_pfk (CERTTYPE, CERTID, CUSTOMERNAME, BUSINESSTYPE, SUBBUSINESSTYPE, HASLOCALHOUSE, EMPLOYEETYPE, BARCODENO, SALEMANAGER, SALECHANNEL, INPUTUSER, INPUTCHANNEL, CURINPUTUSER, SCORE, CHANNEL, BIRTHDAY, SEX, LOGID) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
	 			ps.setString(1, GLOBAL_TYPE); //证件类型
	 			ps.setString(2, GLOBAL_ID); //证件号码
	 			ps.setString(3, CLIENT_NAME); //姓名
	 			ps.setString(4, BUSS_TYPE);//产品代码
	 			ps.setString(5, SUB_BUSS_TYPE);//子产品
	 			ps.setString(6, estateMsg);//是否本地房产
	 			ps.setString(7, CLIENT_TYPE);//员工类型
	 			ps.setString(8, IMAGE_NO);//ocr条码号
	 			ps.setString(9, SALES_PERSON_NO);//营销经理
	 			ps.setString(10, SALE_CHANNEL_CODE);//渠道经费码
	 			ps.setString(11, RECOMMENDER_NAME);//推荐人
	 			ps.setString(12, CHANNEL_TYPE);//渠道类
	 			ps.setString(13, OPERATOR_CODE);//柜员号
	 			ps.setString(14, channel);//评分卡评分
	 			ps.setString(15, channelCode);//渠道信息
	 			ps.setString(16, BIRTH_DATE);//出生日期
	 			ps.setString(17, SEX);//性别
	 			ps.setString(18, logId);//准入卡ID
	 			ps.executeUpdate();
	 			ps.close();
	 			ps = null;
			}
 			
	        // The commit makes the row permanent together with any other uncommitted work on the
	        // same connection.
	        SqlcaRepository.conn.commit();
	}
	
	 // 获取个贷评分卡
	 public String getPFKScore(String customerName,String certType,String certId,String newCustomerType,String customerType,String employeeStatus,String marriage,String eduexperience,String localhouseflag,String sex,Transaction Sqlca) throws Exception{
			// Each input becomes a named attribute, and run returns the raw score string that
			// getWhereClause splits on '@'.
			CalculateCustomerScore cpfk=new CalculateCustomerScore();
			cpfk.setAttribute("sFULLNAME",customerName);
			cpfk.setAttribute("sCERTTYPE",certType);
			cpfk.setAttribute("sCERTID",certId);
			cpfk.setAttribute("sNEWCUSTOMERTYPE",newCustomerType);
			cpfk.setAttribute("sEmployeeType",customerType);
			cpfk.setAttribute("sOrgId",employeeStatus); 
			cpfk.setAttribute("marriage",marriage); 
			cpfk.setAttribute("eduexperience",eduexperience); 
			cpfk.setAttribute("localhouseflag",localhouseflag); 
			cpfk.setAttribute("sex",sex); 
			String score=(String)cpfk.run(Sqlca);
			return score;
		}
	 
	// 判断客户当前日期是否在生效期间内
	 public boolean queryIsNweCustomer(Transaction Sqlca,String certType,String certId,String customerName) throws Exception{
			// Looks up effectdate for the exact certificate type, certificate id and name match.
			// Any one matching row whose period covers today returns true.
			ASResultSet rs = Sqlca.getASResultSet("select cc.effectdate from customer_column cc where cc.certtype='"+escapeSql(certType)+"' and cc.certid='"+escapeSql(certId)+"' and cc.customername='"+escapeSql(customerName)+"'");
			while(rs.next()){
				String effectData = rs.getString("effectdate");
				// effectdate is read as "start-end". The two parts are compared with today's date
				// formatted as yyyy/mm/dd, so the comparison works on strings.
				String[] timeStr = effectData.split("-");
				if("1".equals(Sqlca.getString("select case when to_char(to_date(sysdate),'yyyy/mm/dd') between to_char('"+timeStr[0]+"') and to_char('"+timeStr[1]+"') then '1' else  '0' end from dual"))){
					return true;
				}
				
			}
			if(rs!=null){
				rs.close();
			}
			return false;
		}
	 
	 private boolean changeCodeTrance(Transaction Sqlca,String codeColumn,String changeValue) throws Exception{
			boolean flag = false;
			String sql = "";
			// An empty value counts as valid and returns false, so optional fields skip the
			// lookup.
			if("".equals(changeValue)){
				return false;
			}else{
				sql = "select 1 from code_library where codeno = '"+codeColumn+"' and ItemNo = '"+escapeSql(changeValue)+"' and isinuse = '1'";
				// A true result means the value is missing from the table: no active row exists
				// under this code number with the given item number.
				if("".equals(DataConvert.toString(Sqlca.getString(sql)))){
					flag = true;
				}
			}
			return flag;
		}
	 
	 //判断字段是否含有规则参数分隔符
	 private static boolean hasRuleDelimiter(String... values){
			String delimiters = ";=,()";
			for(String value : values){
				// Null values are skipped and are not treated as containing a delimiter.
				if(value == null) continue;
				for(int i = 0; i < delimiters.length(); i++){
					if(value.indexOf(delimiters.charAt(i)) >= 0) return true;
				}
			}
			return false;
		}
	 
	 //转义SQL字符串中的单引号
	 private static String escapeSql(String value){
			// Doubling each single quote keeps a value inside its SQL string literal. For example,
			// "O'Neil" becomes "O''Neil". A null value is returned as null.
			return value == null ? null : value.replace("'", "''");
		}

}

/*
 * Builds a FicoApplicationInfo snapshot of one loan application from many lookups and serializes
 * it to JSON with fastjson for the FICO rule engine. getFicoApplicationInfo does the gathering: it
 * queries analyst_info and Sale_Channel directly and asks FicoApplyTools for the phase, dates,
 * channel, borrower forms, calculations, history and applicants. sendJsonToFico calls it and
 * releases the JSON only when the borrower data carries an employee type. No state is kept between
 * calls, so each call builds a fresh object.
 */
package com.velvora.app.lending.bizlets;

import com.alibaba.fastjson.JSONObject;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.scen.initMemoryOf.InitMemoryUnit;
import com.velvora.script.ScriptObject;

import java.util.LinkedList;

/**
 * 功能描述：外联数据源FICO规则引擎(二期)
 */
public class DerivedVariableToFicoNew {
	/**
	 * 生成json串并向fico提供
	 * @param sApplyType 业务品种
	 * @param serialNo 流水号
	 * @param flag 前后台流程
	 * @param sqlca
	 * @return 返回申请件信息json串
	 * @throws Exception
	 */
	public String sendJsonToFico(String sApplyType,String serialNo,String flag,Transaction sqlca) throws Exception {
		// The empty string is the "nothing to send" result, kept when the built object has no form
		// entries or when the first entry's employee type is null or empty.
		String sApplyInfo = "";
		FicoApplicationInfo ficoApplicationInfo = getFicoApplicationInfo(serialNo,sApplyType,flag,sqlca);
		if(ficoApplicationInfo!=null){
			if(ficoApplicationInfo.getApplicationFormInfo().size()>0 && (ficoApplicationInfo.getApplicationFormInfo().get(0)).getEmployeetype()!=null && !"".equals((ficoApplicationInfo.getApplicationFormInfo().get(0)).getEmployeetype())) {//判断雇佣方式是否为空，为空则不返回
				sApplyInfo = JSONObject.toJSONString(ficoApplicationInfo);
				System.out.println("生成数据的json串" + sApplyInfo);
			}
		}
		return sApplyInfo;
	}
	
	/**
	 * 根据申请流水号生成数据主要方法
	 * @param serialNO 申请流水号
	 * @param sApplyType 产品类型
	 * @param flag 前后台流程标志
	 * @param sqlca
	 * @return
	 * @throws Exception
	 */
	public FicoApplicationInfo getFicoApplicationInfo(String serialNO,String sApplyType,String flag,Transaction sqlca) throws Exception {
		String sPhaseNo = "";//定义阶段程序号
		FicoApplyTools myTools = new FicoApplyTools();//定义工具类
		FicoApplicationInfo ficoAppInfo = new FicoApplicationInfo();//定义基本类
		//测算分析信息
		ScriptObject AnalystInfo = InitMemoryUnit.creditASValuePool(sqlca, " select * from analyst_info where SerialNo = '"+(serialNO==null?null:serialNO.replace("'", "''"))+"'", false);
		// Math.random() is in [0,1), so multiplying by 100 and truncating gives 0..99 and adding 1
		// gives 1..100; for example 0.537 becomes 53 and then 54.
		int IN = (int)(Math.random()*100)+1;//1到100之间的随机数
		ficoAppInfo.setCallNode(flag);	
		ficoAppInfo.setRandomDigit(IN);
		ficoAppInfo.setApplicationNumber(serialNO);//记录申请流水号
		
		/*插入申请时间*/
		if("DSPM".equals(sApplyType)){
			// For every product type other than DSPM, sPhaseNo stays empty, and that empty value
			// is passed to all the later tool calls.
			sPhaseNo=myTools.getPhaseNo(serialNO,sqlca);//取出阶段号
		}
		String isGrap = myTools.getDSPMBeforeInfo(serialNO,sqlca).getIsGrap();//取出是否截转标识
		// Application date choice: an isGrap of "1" takes the grab input date; otherwise flag
		// "001" with type DISP takes the DSPC input time; anything else takes the input date. For
		// example, isGrap "0", flag "002" and type DISP give the input date.
		if("1".equals(isGrap)){//判断是否截转标识为是，则取截转时间
			ficoAppInfo.setApplicationDate(myTools.getDSPMBeforeInfo(serialNO,sqlca).getGrapInputDate());
		}else{//否则，前台取录入时间，后台则取inputTime
			if("001".equals(flag) && "DISP".equals(sApplyType)){//判断是否为前台流程以及业务品种为DISP则取dspinfo表的inputTime
				ficoAppInfo.setApplicationDate(myTools.getDSPCInfo(serialNO,sqlca).getInputTime());
			}else{//否则取申请表的inputDate
				ficoAppInfo.setApplicationDate(myTools.getDSPMBeforeInfo(serialNO,sqlca).getInputDate());
			}
		}
		// Risk score and risk level are the same fixed values for every application.
		ficoAppInfo.setRiskScore(66.0);
		ficoAppInfo.setRiskLevel("X");
		ficoAppInfo.setChannel(myTools.getChannel(serialNO,sqlca));//插入申请渠道标识
		LinkedList aplyFormInfo = myTools.getApplicationFormInfo(serialNO,sApplyType,sPhaseNo,flag,sqlca);//取出借款人信息
		// A null or empty list leaves the field unset rather than setting an empty list; the same
		// pattern is used for each section below.
		if(aplyFormInfo!=null && aplyFormInfo.size()>0){//判断借款人信息
			ficoAppInfo.setApplicationFormInfo(aplyFormInfo);
		}
		
		/*插入简单测算保存相关信息*/
		LinkedList simpleAmtCalcInfo = myTools.getSimpleAmtCalcInfo(serialNO,sqlca);//取出简单测算保存相关信息
		if(simpleAmtCalcInfo!=null && simpleAmtCalcInfo.size()>0){//判断简单测算保存相关信息
			ficoAppInfo.setSimpleAmtCalcInfo(simpleAmtCalcInfo);
		}
		
		/*插入详细测算保存相关信息*/
		LinkedList amtCalcInfo = myTools.getAmtCalcInfoInfo(serialNO,sApplyType,sPhaseNo,flag,sqlca);//取出详细测算保存相关信息
		if(amtCalcInfo!=null && amtCalcInfo.size()>0){//判断详细测算保存相关信息
			ficoAppInfo.setAmtCalcInfoInfo(amtCalcInfo);
		}
		
		/*插入审批人相关信息*/
		LinkedList custMgrList = new LinkedList();
		FicoCustMgrInfo custMgr = new FicoCustMgrInfo();
		// getApplyInfo is invoked again for each field, here and in the product section, with
		// identical arguments instead of reusing one result.
		custMgr.setOrgid(myTools.getApplyInfo(serialNO,sApplyType,sPhaseNo,flag,sqlca).getOperateorgID());
		custMgr.setSerialNo(myTools.getApplyInfo(serialNO,sApplyType,sPhaseNo,flag,sqlca).getOperateUserID());
		custMgr.setTeamNo(myTools.getApplyInfo(serialNO,sApplyType,sPhaseNo,flag,sqlca).getSaleteamID());
		custMgrList.add(custMgr);
		if(custMgrList!=null && custMgrList.size()>0){
			ficoAppInfo.setCustMgrInfo(custMgrList);
		}
		
		/*插入渠道相关信息*/
		LinkedList intermediaryList = new LinkedList();
		FicoIntermediaryInfo intermediary = new FicoIntermediaryInfo();
		// The channel code comes from getApplyInfo, and the upper-case attribute names below read
		// the columns of the Sale_Channel row this query returns.
		ScriptObject saleChannel = InitMemoryUnit.creditASValuePool(sqlca, " select * from Sale_Channel where channelcode = '"+myTools.getApplyInfo(serialNO,sApplyType,sPhaseNo,flag,sqlca).getChannel()+"'", false);
		intermediary.setChannellevel((String) saleChannel.getAttribute("CHANNELLEVEL"));
		intermediary.setChannelType((String) saleChannel.getAttribute("CHANNELTYPE"));
		intermediary.setChannelCode((String) saleChannel.getAttribute("CHANNELCODE"));
		intermediary.setChannelName((String) saleChannel.getAttribute("CHANNELNAME"));
		intermediary.setChannelHeadName((String) saleChannel.getAttribute("CHANNELHEADNAME"));
		intermediary.setChannelHeadId((String) saleChannel.getAttribute("CHANNELHEADID"));
		intermediary.setChannelHeadCell((String) saleChannel.getAttribute("CHANNELHEADCELL"));
		intermediaryList.add(intermediary);
		if(intermediaryList!=null && intermediaryList.size()>0){
			ficoAppInfo.setIntermediaryInfo(intermediaryList);
		}
		
		/*插入申请相关产品相关信息*/
		LinkedList productList = new LinkedList();
		FicoApplicationProductInfo ficoAppProdInfo = new FicoApplicationProductInfo();
		ficoAppProdInfo.setPrimaryProduct(myTools.getApplyInfo(serialNO,sApplyType,sPhaseNo,flag,sqlca).getPrimaryProduct());
		ficoAppProdInfo.setProductid(myTools.getApplyInfo(serialNO,sApplyType,sPhaseNo,flag,sqlca).getBusinessType());
		ficoAppProdInfo.setLoanterm(myTools.getApplyInfo(serialNO,sApplyType,sPhaseNo,flag,sqlca).getLoanTerm());
		ficoAppProdInfo.setBusinesssum(myTools.getApplyInfo(serialNO,sApplyType,sPhaseNo,flag,sqlca).getBusinesssum());
		ficoAppProdInfo.setCreCustomerType(myTools.getApplyInfo(serialNO,sApplyType,sPhaseNo,flag,sqlca).getCreditCustomerType());
		ficoAppProdInfo.setServiceRates(myTools.getApplyInfo(serialNO,sApplyType,sPhaseNo,flag,sqlca).getServiceRates());
		ficoAppProdInfo.setPartnerRates(myTools.getApplyInfo(serialNO,sApplyType,sPhaseNo,flag,sqlca).getPartnerRates());
		productList.add(ficoAppProdInfo);
		if(productList!=null && productList.size()>0){
			ficoAppInfo.setApplicationProductInfo(productList);
		}
		
		/*插入房产相关信息*/
		LinkedList housePropertyInfo = myTools.getHousePropertyInfo(serialNO,sqlca);//取出房产有关信息
		if(housePropertyInfo!=null && housePropertyInfo.size()>0){
			ficoAppInfo.setHousePropertyInfo(housePropertyInfo);
		}
		
		/*插入征信、核查信息相关信息*/
		LinkedList invInfo = myTools.getInvestigateInfo(serialNO,sqlca);//取出征信、核查信息有关信息
		if(invInfo!=null && invInfo.size()>0){
			ficoAppInfo.setInvestigateInfo(invInfo);
		}
		
		/*插入授信相关信息*/
		LinkedList actiCreInfo = myTools.getActiveCredit(serialNO, sApplyType, sPhaseNo, flag, sqlca);//取出授信相关信息
		if(actiCreInfo!=null && actiCreInfo.size()>0){
			ficoAppInfo.setActiveCreditInfo(actiCreInfo);
		}
		
		/*插入风控参数化相关信息*/
		LinkedList riskParameter = new LinkedList();//定义风控参数化序列
		FicoRiskParameterInfo ficoRiskParameter = new FicoRiskParameterInfo();
		ficoRiskParameter.setMorLoanPMT(DataConvert.toDouble((String)AnalystInfo.getAttribute("ORIGINALPAYMENT")));
		ficoRiskParameter.setMorLoanType((String)AnalystInfo.getAttribute("ORIGINALVOUCHTYPE"));	
		ficoRiskParameter.setCarLoanPMT(DataConvert.toDouble((String)AnalystInfo.getAttribute("ORIGINALPAYMENT")));
		ficoRiskParameter.setRiskFlag((String)AnalystInfo.getAttribute("RISKFLAG"));	
		ficoRiskParameter.setFICreLoan(DataConvert.toDouble((String)AnalystInfo.getAttribute("ALLFINANCESUM")));
		ficoRiskParameter.setCreLoanPMT(DataConvert.toDouble((String)AnalystInfo.getAttribute("LOANPAYMENT")));
		// The credit loan balance is taken from ALLFINANCEMONTHPAY, while the FI credit loan field
		// above uses ALLFINANCESUM.
		ficoRiskParameter.setCreLoanBalance(DataConvert.toDouble((String)AnalystInfo.getAttribute("ALLFINANCEMONTHPAY")));	
		ficoRiskParameter.setAdjustableBalance(DataConvert.toDouble((String)AnalystInfo.getAttribute("ADJUSTMENTSUM")));
		riskParameter.add(ficoRiskParameter);
		if(riskParameter!=null && riskParameter.size()>0){
			ficoAppInfo.setRiskParameterInfo(riskParameter);
		}
		
		/*插入申请件历史相关信息*/
		LinkedList applicationHis = myTools.ApplicationHistory(serialNO, sApplyType, sPhaseNo, flag, sqlca);//取出申请件历史相关信息
		if(applicationHis!=null && applicationHis.size()>0){
			ficoAppInfo.setApplicationHistoryInfo(applicationHis);
		}

		/*借款人、共同借款人、担保人相关信息*/
		LinkedList applicant = myTools.getApplicant( sApplyType, serialNO, sqlca);//取出借款人、共同借款人、担保人相关信息
		if(applicant!=null && applicant.size()>0){
			ficoAppInfo.setApplicant(applicant);
		}
		
		// The returned object is never null; the call node, random digit and number are always
		// set, and sections whose source list was null or empty remain unset.
		return ficoAppInfo;
	}
}

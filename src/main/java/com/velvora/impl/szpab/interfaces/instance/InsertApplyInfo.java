/*
 * Handles one ESB request that either registers a new small-business credit application or fills
 * in the rest of an existing one, chosen by whether APPLY_SEQ_NO is empty. execute calls
 * getDataClause, which copies the request values into instance fields, checks them against code
 * tables and other database rows, then writes through the save, init and update helpers. Those
 * helpers read the same fields instead of taking parameters, so they only give correct rows after
 * getDataClause has filled the fields in. The inserts and updates share the connection of the
 * passed Transaction, which is committed once at the end or rolled back when an exception reaches
 * the catch blocks. The result goes back only through esbTransaction.constantsList, from which
 * execute builds the response.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.account.sysconfig.BusinessTypeConfig;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.DateTools;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.context.ASUser;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.ESBTransaction;
import com.velvora.impl.szpab.interfaces.IExecuteUnit;
import com.velvora.impl.szpab.interfaces.InputDataException;
import com.dc.eai.data.CompositeData;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
* InsertApplyInfo 小微业务申请录入接口
*/
public class InsertApplyInfo implements IExecuteUnit {

    /**
     * Application number: empty means a new application, and in that branch it is replaced by a
     * freshly generated number before any application, flow or barcode row is written.
     */
    private String sSerialNo = "";
    private String sBar_Code_No = "";
    private String sIntroducerID = "";
    private String sBankFlag = "";
    private String sCertType = "";
    private String sCertID = "";
    private String sSex ="";
    private String sBirthDay = "";
    private String sCustomerName = "";
    private String sCustomerType = "";
    private String sBusinessType = "";
    private String sPutOutType = "";	
    private String sSignedPlace = "";
    private String sChannel = "";
    private String sSaleChannelID = "";	
    private String sOperateUserID = "";
    private String sOperateOrgID = "";
    private String sSaleTeamID = "";
    private String sHandUserID = "";
    private String sPreApproverID = "";
    /**
     * The four ratio fields hold -1 when the request omits them, so the supplement branch can tell
     * absence from a real zero with its < 0 checks; a new application stores -1 unchanged.
     */
    private double sIntroducerRatio = 0;
    private double sOperateRatio = 0;
    private double sHandRatio = 0;
    private double sPreApproveRatio = 0;
    private String sInputOrgID = "";
    private String sInputUserID = "";
    private String sInputDate = "";
    private String sBusinessSubType = "";
    private String sSchemeNo = "";
    private String sVouchType = "";
    private String sOtherBusiness = "";
    private String sMainReturnType = "";
    private String sReturnType = "";
    private String sReturnPeriod = "";
    /**
     * Tail balance, 0 when absent; the repayment checks treat any non-zero value as entered.
     */
    private double sHoldBalance = 0;
    private String sCalcTerm= "";
    private double sBusinessSum = 0;
    private String sCurrency = "";
    private String sCycleFlag = "";
    private double sCycleSum = 0;
    /**
     * Loan term as parsed by DataConvert.toInt; the supplement branch rejects 0 first and then
     * anything outside 1 to 360.
     */
    private int sLoanTerm = 0;
    private String sBaseRateType = "";
    private double sBaseRate = 0;
    private String sRateMode = "";
    private String sRateFloatType = "";
    /**
     * -1000 marks an absent spread; the floating-rate check and the credit-line check compare
     * against exactly this value.
     */
    private double sRateFloat = 0;
    private double sBusinessRate = 0;
    private String sAdjustRateType = "";
    private String sPurPose = "";
    private String sOtherPurPose = "";
    private String sPaymentMode = "";
    private String sRelativeAggreement = "";
    private String sOtherVouchType = "";
    private String sCTogetherBorrower = "";
    private String sCSinglnAssure = "";
    private String sGuarantyHouse = "";
    private String sLowFlag = "";
    private double sBailRatio = 0;
    private String sBailBaseRate = "";
    private String sPingAnGuard = "";
    private String sIndustryType = "";
    private String sNotarizationType = "";
    private String sRemark = "";
    private String sProjectDate="";
    private String sCoreCooperDateAmt="";
    private String sProjectPosition="";
    private String sMobileTelephone="";
    /**
     * Filled by the customer lookup or generation in the new-application branch; the supplement
     * branch never sets it, so updateApplyInfo skips the CustomerID column there.
     */
    private String sCustomerID="";
    /**
     * Business date from SystemConfig, used as the Input/Update date on every row written and as
     * the reference date for the target-group contract window.
     */
    private String sCurdeductDate="";
    /**
     * Channel code, required in both branches and stored as InputChannel only on a new
     * application.
     */
    private String sInputChannel = "";

    
	/* (non-Javadoc)
	 * @see com.velvora.impl.szpab.interfaces.IExecuteUnit#execute(com.dc.eai.data.CompositeData, com.velvora.impl.szpab.esb.ESBTransaction, com.velvora.are.sql.Transaction)
	 */
	public CompositeData execute(CompositeData requestCompositeData,ESBTransaction esbTransaction,Transaction Sqlca) throws Exception{
		// Failures inside getDataClause's try are already turned into an F/1111 result in
		// constantsList, so execute does not see them as exceptions.
		getDataClause(requestCompositeData,esbTransaction,Sqlca);// 获取交易数据并执行交易逻辑（该方法中需要catch异常，需要设置回传参数）

		// Runs after getDataClause so that the result keys and APPLY_SEQ_NO it stored are in place
		// when the response is built.
		return esbTransaction.getResponseCompositeData(null, Sqlca.conn);  // 设置返回给esb的CompositeData
	}
	
	/**
	 * Called once on each path: with S and 0000 after the commit, or with F and 1111 and the
	 * exception message from either catch block.
	 */
	public void esbTransactionPut(ESBTransaction esbTransaction,String RET_MSG,String RET_STATUS,String RET_CODE){
		 esbTransaction.constantsList.put("RET_MSG",RET_MSG); // 执行结果信息
		 esbTransaction.constantsList.put("RET_STATUS",RET_STATUS);// 执行结果状态：S成功 F失败
		 esbTransaction.constantsList.put("RET_CODE",RET_CODE);// 响应码: 0000:成功 1111:失败
	}
	
	/**
	 * 设置交易逻辑
	 * @param requestCompositeData 报文上送
	 * @param esbTransaction 返回报文
	 * @throws Exception
	 */
	public void getDataClause(CompositeData requestCompositeData, ESBTransaction esbTransaction,Transaction Sqlca)throws Exception{
		//交易内容
		sSerialNo = DataConvert.toString((String)ESBInstance.getValue(requestCompositeData,"APPLY_SEQ_NO"));//信贷申请编号
		// Text values go through DataConvert.toString so the later "".equals checks can test them;
		// these reads run before the try, so a failed cast of a request value propagates out of
		// execute instead of becoming an F response.
		sBar_Code_No = DataConvert.toString((String)ESBInstance.getValue(requestCompositeData,"BARCODE")); // 条形码号
		sIntroducerID = DataConvert.toString((String)ESBInstance.getValue(requestCompositeData,"UM_SEQ_NO"));//推荐人UM
		sCertID = DataConvert.toString((String)ESBInstance.getValue(requestCompositeData,"GLOBAL_ID"));//证件号码
		sCertType = DataConvert.toString((String)ESBInstance.getValue(requestCompositeData,"GLOBAL_TYPE"));  // 证件类型
		sSex = DataConvert.toString((String)ESBInstance.getValue(requestCompositeData,"SEX"));  // 性别
		sBirthDay = DataConvert.toString((String) ESBInstance.getValue(requestCompositeData,"BIRTH_DATE"));//出生日期
		// Only an eight-character birth date is passed through DateTools.turnEsbDate; any other
		// length is kept as sent and is later judged by checkDate, which wants ten characters and
		// a slash.
		if(sBirthDay.length()==8){
			sBirthDay = DateTools.turnEsbDate(sBirthDay);// 将esb的日期格式转化成amar的日期格式
		}
		sCustomerName = DataConvert.toString((String)ESBInstance.getValue(requestCompositeData,"CLIENT_NAME"));//客户名称
		sCustomerType = DataConvert.toString((String)ESBInstance.getValue(requestCompositeData,"CLIENT_TYPE")); // 客户类型
		sBusinessType = DataConvert.toString((String)ESBInstance.getValue(requestCompositeData,"BUSS_TYPE")); // 业务品种
		sPutOutType = DataConvert.toString((String)ESBInstance.getValue(requestCompositeData,"TYPE")); // 授信类型
		sSignedPlace = DataConvert.toString((String)ESBInstance.getValue(requestCompositeData,"COMPANY_ADDRESS"));//业务受理地点
		sChannel = DataConvert.toString((String)ESBInstance.getValue(requestCompositeData,"CHANNEL_TYPE"));//渠道类型
		sSaleChannelID = DataConvert.toString((String)ESBInstance.getValue(requestCompositeData,"SALE_CHANNEL_ID")); // 营销渠道单位
		sOperateUserID = DataConvert.toString((String)ESBInstance.getValue(requestCompositeData,"ACCT_EXEC"));//主办客户经理
		sOperateOrgID = DataConvert.toString((String)ESBInstance.getValue(requestCompositeData,"ORG_CODE"));//入账机构
		sSaleTeamID = DataConvert.toString((String)ESBInstance.getValue(requestCompositeData,"UNIT_CODE")); // 营销团队
		sHandUserID = DataConvert.toString((String)ESBInstance.getValue(requestCompositeData,"CUST_MANAGER_NAME")); // 协办客户经理名称
		sPreApproverID = DataConvert.toString((String)ESBInstance.getValue(requestCompositeData,"RESP_CLIENT_NAME"));  //机构负责人
		// Numeric request values arrive as Double objects and are cast directly; each ratio is
		// read twice, once for the null test and once for the value.
		sIntroducerRatio = ESBInstance.getValue(requestCompositeData,"RATIO_INTRODUCER") == null?-1d : (Double)ESBInstance.getValue(requestCompositeData,"RATIO_INTRODUCER"); // 推荐人收益分配比例
		sOperateRatio = ESBInstance.getValue(requestCompositeData,"RATIO_OPERATE") == null?-1d : (Double)ESBInstance.getValue(requestCompositeData,"RATIO_OPERATE"); // 主办客户经理收益分配比例
		sHandRatio = ESBInstance.getValue(requestCompositeData,"RATIO_HAND") == null?-1d : (Double)ESBInstance.getValue(requestCompositeData,"RATIO_HAND"); // 协办客户经理收益分配比例
		sPreApproveRatio =  ESBInstance.getValue(requestCompositeData,"RATIO_PRE_APPROVE") == null?-1d : (Double)ESBInstance.getValue(requestCompositeData,"RATIO_PRE_APPROVE"); // 机构负责人收益分配比例
		sInputUserID = DataConvert.toString((String)ESBInstance.getValue(requestCompositeData,"REGISTER_CLIENT_NAME")); // 登记人名称
		sInputDate = DataConvert.toString((String)ESBInstance.getValue(requestCompositeData,"SIGN_DATE_TIME"));//签约日期时间
		// The sign date gets the same eight-character conversion and becomes InputDate on the
		// application.
		if(sInputDate.length()==8)
			sInputDate = DateTools.turnEsbDate(sInputDate);// 将esb的日期格式转化成amar的日期格式
		sBusinessSubType = DataConvert.toString((String)ESBInstance.getValue(requestCompositeData,"BUSS_SUB_TYPE")); // 业务子品种(出账模式)
		// The scheme code falls back to "99" when the request omits it.
		sSchemeNo = DataConvert.toString((String)ESBInstance.getValue(requestCompositeData,"SCHEME_CODE"),"99"); // 方案编码
		sVouchType = DataConvert.toString((String)ESBInstance.getValue(requestCompositeData,"ASSURE_MODE")); // 主担保方式
		sOtherBusiness = DataConvert.toString((String)ESBInstance.getValue(requestCompositeData,"CREDIT_SERVER")); // 信贷主额度

		sMainReturnType = DataConvert.toString((String)ESBInstance.getValue(requestCompositeData,"MAIN_REPAY_TYPE2")); // 主还款方式
		// ReturnType falls back to the main repayment type when LOAN_REPAY_TYPE is absent; for
		// balloon type 15 that makes ReturnType "15", which the balloon check rejects, so a
		// balloon request has to send LOAN_REPAY_TYPE as 1 or 2.
		sReturnType = DataConvert.toString((String)ESBInstance.getValue(requestCompositeData,"LOAN_REPAY_TYPE"),sMainReturnType); // 还款方式
		sReturnPeriod = DataConvert.toString((String)ESBInstance.getValue(requestCompositeData,"REPAY_PERIOD")); // 还款周期
		sHoldBalance =  ESBInstance.getValue(requestCompositeData,"TAIL_BALANCE") == null?0d : (Double)ESBInstance.getValue(requestCompositeData,"TAIL_BALANCE"); // 尾款金额
		sCalcTerm= DataConvert.toString((String)ESBInstance.getValue(requestCompositeData,"TERM"));//摊还期限
		// Credit amount is 0 when absent, which the new-application branch rejects with its > 0
		// rule.
		sBusinessSum =  ESBInstance.getValue(requestCompositeData,"CREDIT_LIMIT_AMT") == null?0d : (Double)ESBInstance.getValue(requestCompositeData,"CREDIT_LIMIT_AMT"); // 授信金额
		sCurrency = DataConvert.toString((String)ESBInstance.getValue(requestCompositeData,"CCY")); // 币种
		sCycleFlag = DataConvert.toString((String)ESBInstance.getValue(requestCompositeData,"IS_CYCLE"));//是否循环
		sCycleSum =  ESBInstance.getValue(requestCompositeData,"APPLY_LOAN_AMT") == null?0d : (Double)ESBInstance.getValue(requestCompositeData,"APPLY_LOAN_AMT"); // 循环金额		
		// LOAN_TERM arrives as a string and is parsed to an int here.
		sLoanTerm = DataConvert.toInt((String)ESBInstance.getValue(requestCompositeData,"LOAN_TERM")); // 贷款期限
		//浮动利率类
		sBaseRateType = DataConvert.toString((String)ESBInstance.getValue(requestCompositeData,"BASIC_RATE_TYPE"),"010"); // 基准利率类型
		// Base rate as sent; for a single-approval application it is overwritten by the Rate_Info
		// lookup before the execution rate is derived.
		sBaseRate =  ESBInstance.getValue(requestCompositeData,"BASIC_INT_RATE") == null?0d : (Double)ESBInstance.getValue(requestCompositeData,"BASIC_INT_RATE"); // 基准年利率
		sRateMode = DataConvert.toString((String)ESBInstance.getValue(requestCompositeData,"RATE_MODE")); // 利率执行方式
		sRateFloatType = DataConvert.toString((String)ESBInstance.getValue(requestCompositeData,"FLUCTUATION_MODE")); // 利率浮动方式					
		// Absent spread becomes the -1000 marker rather than 0, so a genuine zero spread still
		// counts as entered.
		sRateFloat =  ESBInstance.getValue(requestCompositeData,"INT_FLOAT_SPREAD") == null?-1000 : (Double)ESBInstance.getValue(requestCompositeData,"INT_FLOAT_SPREAD"); // 利率浮动比例
		// Execution rate as sent; it is kept unless a rate float type is present, in which case
		// the single-approval branch recomputes it from base rate and spread.
		sBusinessRate = ESBInstance.getValue(requestCompositeData,"LOAN_INT_RATE") == null?0d : (Double)ESBInstance.getValue(requestCompositeData,"LOAN_INT_RATE"); // 执行年利率
		sAdjustRateType = DataConvert.toString((String)ESBInstance.getValue(requestCompositeData,"INT_ADJUST_MODE1")); // 利率调整方式					
		//其他
		sPurPose = DataConvert.toString((String)ESBInstance.getValue(requestCompositeData,"USAGE")); // 用途
		sOtherPurPose = DataConvert.toString((String)ESBInstance.getValue(requestCompositeData,"LOAN_USAGE")); // 其他用途											
		sPaymentMode = DataConvert.toString((String)ESBInstance.getValue(requestCompositeData,"PAY_MODE")); // 支付方式
		sRelativeAggreement = DataConvert.toString((String)ESBInstance.getValue(requestCompositeData,"CUSTS_LIMIT")); // 目标客户群额度
		sOtherVouchType = DataConvert.toString((String)ESBInstance.getValue(requestCompositeData,"ASSURE_MODE1")); // 其他担保方式					
		sCTogetherBorrower = DataConvert.toString((String)ESBInstance.getValue(requestCompositeData,"BORROWER_NUM"));//共同借款人数量
		sCSinglnAssure = DataConvert.toString((String)ESBInstance.getValue(requestCompositeData,"GUARANTOR_NUM"));//保证人数量
		sGuarantyHouse = DataConvert.toString((String)ESBInstance.getValue(requestCompositeData,"GUARANTY_NUM"));//抵质押物数量
		sLowFlag = DataConvert.toString((String)ESBInstance.getValue(requestCompositeData,"IS_LOWER_RISK")); // 是否低风险
		sBailRatio =  ESBInstance.getValue(requestCompositeData,"RISK_GUARANTEE_AMT") == null?0d : (Double)ESBInstance.getValue(requestCompositeData,"RISK_GUARANTEE_AMT"); // 保证金比例
		sBailBaseRate = DataConvert.toString((String)ESBInstance.getValue(requestCompositeData,"GUARANTEE_RATE_LEVEL1"));//保证金利率档
		// Falls back to "000" when the request omits the field, so the supplement branch's
		// emptiness check passes by default.
		sPingAnGuard = DataConvert.toString((String)ESBInstance.getValue(requestCompositeData,"IS_APPLY_PA_WATCH")	,"000");//是否申请平安守护
		sIndustryType = DataConvert.toString((String)ESBInstance.getValue(requestCompositeData,"INDUSTRY_TYPE"));//投向行业
		sNotarizationType = DataConvert.toString((String)ESBInstance.getValue(requestCompositeData,"NOTARIZATION_TYPE"));//合同是否强制执行公证
		sRemark = DataConvert.toString((String)ESBInstance.getValue(requestCompositeData,"REMARK"));//备注
		sInputChannel = DataConvert.toString((String)ESBInstance.getValue(requestCompositeData,"CHANNEL_CODE"));//渠道代码
		sProjectDate=DataConvert.toString((String)ESBInstance.getValue(requestCompositeData,"BUSINESS_TERM"));//商圈内经营时间
		sCoreCooperDateAmt=DataConvert.toString((String)ESBInstance.getValue(requestCompositeData,"PARTNER_INFO"));//与核心企业合作时间及与交易金额
		sProjectPosition=DataConvert.toString((String)ESBInstance.getValue(requestCompositeData,"POSITION_NAME"));//在商会/协会中的地位
		sMobileTelephone=DataConvert.toString((String)ESBInstance.getValue(requestCompositeData,"MOBILE"));//手机号
		// Taken from system configuration rather than the request, so every row written in one
		// call carries the same business date.
		sCurdeductDate=SystemConfig.getBusinessDate();

		// Everything from here runs inside one try so that a validation failure rolls back writes
		// already made, such as customer rows inserted before a later product check fails.
		try {
			//校验规则
			if("".equals(sInputChannel)){
				// Channel code and registering user are required in both branches.
				throw new InputDataException("渠道代码不能为空");
			}
			if("".equals(sInputUserID)){
				throw new InputDataException("登记人不能为空");
			}
			// ASUser loads the registering user; its OrgID becomes InputOrgID on every customer,
			// application and flow row written.
			ASUser iUser = new ASUser(sInputUserID, Sqlca);					
			sInputOrgID = iUser.OrgID;
			
			// For an existing application, the owner recorded in flow_object under SWCreditApply
			// must equal the registering user's ID; initTaskInfo writes that owner as the
			// registering user when the application is created.
			if(!"".equals(sSerialNo)){
				String sUserID = DataConvert.toString(queryString(Sqlca, "Select UserID From flow_object Where objectno=? And objecttype='SWCreditApply'", sSerialNo));
				if(!sUserID.equals(iUser.UserID)){
					throw new InputDataException("您没有权限处理该笔业务，当前业务所属人:"+sUserID);
				}
			}


			// New-application branch: validates identity, resolves or creates the customer,
			// validates the product and rate terms, then inserts the application, flow, barcode
			// and mobile rows.
			if ("".equals(sSerialNo)){// 信贷申请编号为空，说明业务为新增

				//根据客户信息查询表是否含有客户数据，如果没有表示为新客户，生成一个客户号
				if("".equals(sInputDate)){ //登记日期
					// Emptiness is tested before the code lookups because changeCodeTrance accepts
					// an empty value.
					throw new InputDataException("登记日期不能为空");
				}
				if("".equals(sCertType)){
					throw new InputDataException("证件类型不能为空");
				}
				if("".equals(sCertID)){
					throw new InputDataException("证件号码不能为空");
				}
				if("".equals(sCustomerName)){
					throw new InputDataException("客户姓名不能为空");
				}
				if("".equals(sCustomerType)){
					throw new InputDataException("客户类型不能为空");
				}
				// changeCodeTrance returns true when the item is missing or not in use, so a true
				// result is the error case.
				if(changeCodeTrance(Sqlca, "CertType", sCertType)){ // 证件类型
					throw new InputDataException("证件类型无此代码项");
				}
				if(changeCodeTrance(Sqlca, "CustomerType", sCustomerType)){ // 客户类型
					throw new InputDataException("客户类型无此代码项");
				}
				// checkDate also returns true for an invalid value; an empty sex or birthday
				// passes both checks here and is only required for individual customers below.
				if(checkDate(sInputDate)){
					throw new InputDataException("登记日期不正确,请输入有效的日期格式yyyy/mm/dd");
				}
				if(changeCodeTrance(Sqlca,"Sex",sSex)){
					throw new InputDataException("性别无此代码项");
				}
				if(checkDate(sBirthDay)){
					throw new InputDataException("生日格式不正确,请输入有效的日期格式yyyy/mm/dd");
				}

				// Individual types 03 and 04 get bank flag PAB and are matched in ind_info on
				// certificate type, number, sex and birthday, so the same certificate with a
				// different birthday yields a new customer.
				if("03".equals(sCustomerType) || "04".equals(sCustomerType)){
					sBankFlag = "PAB";
					if("".equals(sSex)){
						throw new InputDataException("客户性别不能为空");
					}

					if("".equals(sBirthDay)){
						throw new InputDataException("客户出生日期不能为空");
					}
					// queryString returns the first column of the first row, so with several
					// matching ind_info rows the first one the database returns is used.
					sCustomerID = DataConvert.toString(queryString(Sqlca, "select CustomerID from ind_info where certtype=? and certid=? and sex=? and birthday=?", sCertType, sCertID, sSex, sBirthDay));
					if(sCustomerID == null || "".equals(sCustomerID)){
						// The generated number goes into sCustomerID first because
						// saveUserCustomerInfo and saveUserIndInfo read it from there.
						sCustomerID = DBFunction.getSerialNo("CUSTOMER_INFO", "CustomerID","", Sqlca);
						saveUserCustomerInfo(Sqlca);
						saveUserIndInfo(Sqlca);	
					}
				}else if("05".equals(sCustomerType)){
					// Type 05 gets bank flag SDB and is matched in customer_info on certificate
					// type and number alone; a miss creates customer_info and Ent_Info rows.
					sBankFlag = "SDB";
					sCustomerID = DataConvert.toString(queryString(Sqlca, "select customerid from customer_info where CertType=? and CertID=?", sCertType, sCertID));
					if(sCustomerID == null ||"".equals(sCustomerID) ){
						sCustomerID = DBFunction.getSerialNo("CUSTOMER_INFO", "CustomerID","", Sqlca);
						saveUserCustomerInfo(Sqlca);
						saveUserEntInfo(Sqlca);
					}
				}else{
					// Any customer type other than 03, 04 or 05 stops the request before any
					// application row exists.
					throw new InputDataException("暂不支持此类型的客户");
				}

				// These product checks run after a new customer may have been inserted; a failure
				// here still undoes those rows through the rollback in the catch.
				if("".equals(sBar_Code_No)){
					throw new InputDataException("条形码不能为空");
				}
				
				if("".equals(sBusinessType)){
					throw new InputDataException("业务品种不能为空");
				}
				
				if("".equals(sPutOutType)){
					throw new InputDataException("授信类型不能为空");
				}
				
				if("".equals(sBusinessSubType)){
					throw new InputDataException("出账形式不能为空");
				}
				
				// The new branch needs a positive credit amount; the 0 set for an absent value
				// fails here.
				if(sBusinessSum <= 0){
					throw new InputDataException("授信金额必须大于0");
				}
				
				if("".equals(sVouchType)){//主担保方式
					throw new InputDataException("担保方式不能为空");
				}
				// Only put-out types 010 (single approval) and 030 (credit line) are accepted.
				if( !("010".equals(sPutOutType) || "030".equals(sPutOutType)) ){
					throw new InputDataException("授信类型无此代码项");
				}

				// SubType comes from an in-use Business_Type row for the product, so an unknown or
				// inactive product yields an empty result and is rejected.
				String sSubSubType = DataConvert.toString(queryString(Sqlca, "Select SubType From Business_Type Where Typeno =? and IsInUse ='1'", sBusinessType)); // 查询业务切分的子品种类型
				if("".equals(sSubSubType)){
					throw new InputDataException("该业务品种在系统中未定义");
				}
				// SubType 01 allows only put-out type 030, SubType 03 allows only 010, and any
				// other SubType allows either.
				if("01".equals(sSubSubType)){ //子品种为额度时，仅允许授信额度
					if(!"030".equals(sPutOutType)){
						throw new InputDataException("当前产品配置只允许授信额度");
					}
				}
				if("03".equals(sSubSubType)){ //子品种为单笔单批时，仅允许单笔 
					if(!"010".equals(sPutOutType)){
						throw new InputDataException("当前产品配置只允许单笔单批");
					}
				}
				
				// The main vouch type is checked against its code table only after its emptiness
				// check, since an empty value would pass changeCodeTrance.
				if(changeCodeTrance(Sqlca, "VouchType", sVouchType)){
					throw new InputDataException("担保方式无此代码项");
				}

				// Single-approval branch: the cycle flag is forced to "0" whatever IS_CYCLE
				// carried, and all rate and repayment fields become required.
				if("010".equals(sPutOutType)){ //当授信类型为"单笔单批"时
					sCycleFlag ="0"; //是否循环置"否"
					if("".equals(sBaseRateType)){
						throw new InputDataException("基准利率类型不能为空");
					}
					if("".equals(sRateMode)){
						throw new InputDataException("利率执行方式不能为空");
					}
					// Rate mode 01 needs a float type and a spread that is not the -1000 marker;
					// any other mode needs the float type empty, which leaves sBusinessRate as
					// sent.
					if("01".equals(sRateMode)){ //利率执行方式为浮动
						if("".equals(sRateFloatType)){
							throw new InputDataException("利率执行方式为浮动时利率浮动方式不能为空");
						}
						if(sRateFloat == -1000){
							throw new InputDataException("利率执行方式为浮动时利率浮动浮动不能为空");
						}
					}else{
						if(!"".equals(sRateFloatType)){
							throw new InputDataException("利率执行方式为固定时利率浮动方式必须为空");
						}
					}
					if("".equals(sAdjustRateType)){
						throw new InputDataException("利率调整方式不能为空");
					}
					if("".equals(sPurPose)){ //申请用途
						throw new InputDataException("用途不能为空");
					}
					// Purpose 205 additionally requires the free-text other purpose.
					if("205".equals(sPurPose) && "".equals(sOtherPurPose)){
						throw new InputDataException("授信用途选择其他时，其他用途为必输");
					}
					if("".equals(sPaymentMode)){
						throw new InputDataException("支付方式不能为空");
					}
					if("".equals(sMainReturnType) ){ //还款方式
						throw new InputDataException("主还款方式不能为空");
					}
					if("".equals(sReturnType) ){
						throw new InputDataException("还款方式不能为空");
					}
					if("".equals(sReturnPeriod)){
						throw new InputDataException("还款周期不能为空");
					}
					
					if(changeCodeTrance(Sqlca, "RateType", sBaseRateType)){
						throw new InputDataException("基准利率类型无此代码项");
					}
					if(changeCodeTrance(Sqlca, "RateMode", sRateMode)){
						throw new InputDataException("利率执行方式无此代码项");
					}
					// An empty float type, as required for non-floating modes, passes because
					// changeCodeTrance accepts empty values.
					if(changeCodeTrance(Sqlca, "RateFloatType", sRateFloatType)){
						throw new InputDataException("利率浮动方式无此代码项");
					}
					// The adjust type must be one of items 2, 3, 4 or 5 of RateAdjType;
					// checkCodeBySql appends the ItemNo condition to this query.
					if(checkCodeBySql(Sqlca, "Select 1 From Code_Library Where codeno='RateAdjType' And itemno In('4','5','3','2') And isInUse='1'", sAdjustRateType)){
						throw new InputDataException("利率调整方式无此代码项");
					}

					if(changeCodeTrance(Sqlca,"XW_Purpose",sPurPose)){//申请用途
						throw new InputDataException("用途无此代码项");
					}
					if(changeCodeTrance(Sqlca,"PaymentMode",sPaymentMode)){//支付方式
						throw new InputDataException("支付方式无此代码项");
					}
					
					// The base rate is read from Rate_Info for RateType 010 and the status-1 row
					// whose MinTerm is below and MaxTerm at or above the loan term; for example a
					// term of 12 matches a row with MinTerm 6 and MaxTerm 12 but not one with
					// MinTerm 12.
					if(!"".equals(sLoanTerm)){
						//根据期限查询基准年利率
						sBaseRate = DataConvert.toDouble(Sqlca.getString("select RateValue from Rate_Info where RateType='010' and MaxTerm >= '"+sLoanTerm+"' and MinTerm < '"+sLoanTerm+"' and Status ='1'"));
					}
					
					// A base rate of zero after the lookup is rejected.
					if(sBaseRate == 0){
						throw new InputDataException("基准年利率不能为空");
					}
					
					// With a percentage float type 01 the rate is base times (1 + spread/100),
					// otherwise base plus spread/100; for base 4.35 and spread 10 that gives 4.785
					// and 4.45 respectively.
					if(!"".equals(sRateFloatType) && sBaseRate >= 0){
						if("01".equals(sRateFloatType)){//百分比浮动								
							sBusinessRate = sBaseRate*(1+(sRateFloat)/100);
						} else{
							sBusinessRate = sBaseRate+(sRateFloat)/100;
						}
					}
					
					// The execution rate, whether derived above or taken from LOAN_INT_RATE, must
					// be positive.
					if(sBusinessRate <=0){
						throw new InputDataException("执行年利率必须大于0");
					}
					
					// Repayment codes are checked against their tables before the
					// schedule-specific rules below.
					if(changeCodeTrance(Sqlca, "MainReturnMethod", sMainReturnType)){ //主还款方式
						throw new InputDataException("主还款方式无此代码项");
					}
					if(changeCodeTrance(Sqlca, "ReturnMethod", sReturnType)){ //还款方式
						throw new InputDataException("还款方式无此代码项");
					}
					if(changeCodeTrance(Sqlca, "PayCyc", sReturnPeriod)){ //还款周期
						throw new InputDataException("还款周期无此代码项");
					}							
					//当主还款方式选择"等额”时，尾款金额为0；主还款方式选择尾款还款法时，尾款金额不能为0；
					if("1".equals(sMainReturnType) ) { //等额本息还款法
						sReturnType = sMainReturnType;
						if( sHoldBalance != 0 || !"".equals(sCalcTerm) ){
							throw new InputDataException("等额还款不能录入尾款金额和摊还期限");
						}
						if(!"1".equals(sReturnPeriod) && !"2".equals(sReturnPeriod) && !"7".equals(sReturnPeriod)){
							throw new InputDataException("等额本息还款方式,只能选择按月,按季或按双周");
						}
					}else if("2".equals(sMainReturnType)) {//等额本金还款法
						sReturnType = sMainReturnType;
						if( sHoldBalance != 0 || !"".equals(sCalcTerm) ){
							throw new InputDataException("等本还款不能录入尾款金额和摊还期限");
						}
						if(!"1".equals(sReturnPeriod) && !"2".equals(sReturnPeriod)){
							throw new InputDataException("等额本金还款方式,只能选择按月或按季");
						}
					}else if("3".equals(sMainReturnType)) {//利随本清（到期一次还本付息）
						sReturnType = sMainReturnType;
						if( sHoldBalance != 0 || !"".equals(sCalcTerm) ){
							throw new InputDataException("利随本清不能录入尾款金额和摊还期限");
						}
						if(!"3".equals(sReturnPeriod)){
							throw new InputDataException("利随本清还款方式,还款周期只能选择一次");
						}
					}else if("4".equals(sMainReturnType)) {//净息还款法
						sReturnType = sMainReturnType;
						if( sHoldBalance != 0 || !"".equals(sCalcTerm) ){
							throw new InputDataException("净息还款不能录入尾款金额和摊还期限");
						}
						if(!"1".equals(sReturnPeriod) && !"2".equals(sReturnPeriod)){
							throw new InputDataException("净息还款方式,只能选择按月或按季");
						}
					}else if("7".equals(sMainReturnType)) {//双周等额还款法
						sReturnType = sMainReturnType;
						if( sHoldBalance != 0 || !"".equals(sCalcTerm) ){
							throw new InputDataException("双周等额不能录入尾款金额和摊还期限");
						}
						if(!"7".equals(sReturnPeriod)){
							throw new InputDataException("双周等额还款方式,还款周期只能选择双周");
						}
					}else if("15".equals(sMainReturnType)) {//气球贷还款法
						if("".equals(sReturnType)){
							throw new InputDataException("气球贷子还款方式不能为空");
						}
						if(!"1".equals(sReturnType) && !"2".equals(sReturnType)){
							throw new InputDataException("气球贷子还款方式只能选择等额或者等本还款法");
						}
						if("".equals(sCalcTerm) ){
							throw new InputDataException("气球贷摊还期限不能为空");
						}
						if(sHoldBalance <= 0 ){ //气球贷尾款金额必须大于0
							throw new InputDataException("气球贷尾款金额不能为空");
						}
						if(!"1".equals(sReturnPeriod)){
							throw new InputDataException("气球贷还款方式,还款周期只能选择按月");
						}
					}else if("20".equals(sMainReturnType)) {//按月平均还款法
						sReturnType = sMainReturnType;
						if( sHoldBalance != 0 || !"".equals(sCalcTerm) ){
							throw new InputDataException("按月平均还款法不能录入尾款金额和摊还期限");
						}
						if(!"1".equals(sReturnPeriod)){
							throw new InputDataException("按月平均还款法,还款周期只能选择按月");
						}
					}else{
						// Any other main type is first refused period code 7; type 16 then needs a
						// positive tail balance, and every remaining type is rejected.
						if("7".equals(sReturnPeriod) && !"7".equals(sMainReturnType)){ //只有双周等额的主还款方式是双周
							throw new InputDataException("除双周等额外不能选择还款周期按双周");
						}
						// Type 16 leaves ReturnType as sent or as defaulted from the main type.
						if("16".equals(sMainReturnType)){//尾款还款法
							if(sHoldBalance <= 0){ //尾款还款法尾款金额不能为空
								throw new InputDataException("尾款还款法尾款金额不能为空");
							}
						}else{
							throw new InputDataException("暂不支持的还款方式");
						}
					}
					
				}else{ //授信类型为"授信额度"时
					// Credit-line branch: no rate lookup happens, so base and execution rates are
					// stored as sent; the spread must be present and a cycling line needs a
					// positive cycle amount.
					if(sRateFloat == -1000){
						throw new InputDataException("浮动利率下限不能为空");
					}
					// The cycle amount is only checked here; saveApplyInfo does not write it.
					if("1".equals(sCycleFlag) && sCycleSum <=0){
						throw new InputDataException("额度为循环时必须录入循环金额");
					}
				}
				
				//////////////////////////////////////////////////////// 入库
				sSerialNo = DBFunction.getSerialNo("BUSINESS_APPLY", "SerialNo", Sqlca); // 生成本次申请流水号				
				// The serial number generated just above keys both the application row and the
				// flow rows, so its generation must precede these calls.
				saveApplyInfo(Sqlca); //保存申请信息
				initTaskInfo(Sqlca);
				
				//////////////////条形码
				String sBarCode = DataConvert.toString(Sqlca.getString("select BarCode from Barcode_Relative where ObjectType = 'SWCreditApply' and ObjectNo = '"+sSerialNo+"'"));
				if("".equals(sBarCode)){
					saveBarCode(Sqlca);
				}
				
				//++++++++++++++++++++++++向customerfinance表插入手机号++++++++++++++++++++++++++++
				sBarCode = DataConvert.toString(Sqlca.getString("Select 1 From Customer_Finance Where ObjectType = 'SWCreditApply' and ObjectNo = '"+sSerialNo+"' and CustomerID = '"+sCustomerID+"'"));
				if("".equals(sBarCode)){
					saveCustomerFinance(Sqlca);
				}else{
					updateCustomerFinance(Sqlca);
				}
			}else{ // 业务信息的补充
				///////////////////////////////////////////////////////////////// 校验数据完整性 /////////////////////////////////////////////////////////////////////////

				if("03".equals(sCustomerType) || "04".equals(sCustomerType)){
					// The supplement branch derives the bank flag from the customer type, PAB for
					// 03 and 04 and SDB for anything else including empty, so customer type is not
					// required here.
					sBankFlag = "PAB";
				}else{
					sBankFlag = "SDB";
				}
				
				// Unlike the new-application branch, these parties and routing fields are
				// mandatory when completing an application.
				if("".equals(sIntroducerID)){
					throw new InputDataException("推荐人UM不能为空");
				}
				if("".equals(sBankFlag)){
					throw new InputDataException("业务所属不能为空");
				}
				if("".equals(sSignedPlace)){
					throw new InputDataException("业务受理地点不能为空");
				}
				if("".equals(sChannel)){
					throw new InputDataException("渠道类型不能为空");
				}
				if("".equals(sOperateUserID)){
					throw new InputDataException("主办客户经理不能为空");
				}
				if("".equals(sOperateOrgID)){
					throw new InputDataException("入账机构不能为空");
				}
				if("".equals(sSaleTeamID)){
					throw new InputDataException("营销单位不能为空");					
				}
				if("".equals(sHandUserID)){
					throw new InputDataException("协办客户经理不能为空");					
				}
				if("".equals(sPreApproverID)){
					throw new InputDataException("机构负责人不能为空");					
				}
				// Ratios read as -1 when absent fail here, while an explicit 0 is accepted.
				if(sIntroducerRatio < 0){
					throw new InputDataException("推荐人收益分配比例不能为空");	
				}
				if(sOperateRatio < 0){
					throw new InputDataException("客户经理收益分配比例不能为空");	
				}
				if(sHandRatio < 0){
					throw new InputDataException("协办经理收益分配比例不能为空");	
				}
				if(sPreApproveRatio < 0){
					throw new InputDataException("团队张收益分配比例不能为空");	
				}

				// The derived bank flag must still exist in the BankFlag code table.
				if(changeCodeTrance(Sqlca, "BankFlag", sBankFlag)){
					throw new InputDataException("业务所属无此代码项");
				}
				// The channel type must be a Channel code whose attribute1 is SWPM.
				if(checkCodeBySql(Sqlca, "select 1 from code_library where codeno='Channel' and attribute1='SWPM'", sChannel)){
					throw new InputDataException("渠道类型无此代码项");
				}
				// Channel types 01, 02 and 05 must leave the sales-channel unit empty.
				if(("01".equals(sChannel) || "02".equals(sChannel) || "05".equals(sChannel)) && !"".equals(sSaleChannelID)){
					throw new InputDataException("只有中介,开发商或小消才能选择营销渠道单位");
				}
				//对客户经理和机构负责人进行数据校验
				if(!"1".equals(DataConvert.toString(queryString(Sqlca, "Select 1 From Sale_Manager Sm Where sm.serialno=? And Sm.Worktype = '01'", sOperateUserID)))){
					throw new InputDataException("主办客户经理录入有误");
				}				
				// Both managers must exist in Sale_Manager with WorkType 01; the lookup returns
				// "1" only when such a row is found, for the main manager above and the assisting
				// manager here.
				if(!"1".equals(DataConvert.toString(queryString(Sqlca, "Select 1 From Sale_Manager Sm Where sm.serialno=? And Sm.Worktype = '01'", sHandUserID)))){
					throw new InputDataException("协办客户经理录入有误");
				}								
				// The pre-approver must be an active user holding role SW0040.
				if(!"1".equals(DataConvert.toString(queryString(Sqlca, "Select 1 From User_Info Ui Where UserID =? And Status = '1' And Exists (Select 1 From User_Role Ur Where Ur.Userid = Ui.Userid And Ur.Roleid = 'SW0040')", sPreApproverID)))){
					throw new InputDataException("机构负责人录入有误");
				}	
				///////////////////////////////////////////////////////////////// 业务信息 /////////////////////////////////////////////////////////////////////////////////
				
				if("".equals(sSchemeNo)){
					// Scheme code, currency, term and cycle flag are the business fields required
					// before the contract-group checks.
					throw new InputDataException("方案编码不能为空");
				}	
				if("".equals(sCurrency)){
					throw new InputDataException("币种不能为空");
				}
				
				// A term that was absent or parsed to 0 stops here before the range check further
				// down.
				if(sLoanTerm==0){
					throw new InputDataException("申请期限不能为空");
				}
				if("".equals(sCycleFlag)){
					throw new InputDataException("是否循环不能为空");
				}
				if("".equals(sCTogetherBorrower)){
					throw new InputDataException("共同借款人数量不能为空");
				}
				if("".equals(sCSinglnAssure)){
					throw new InputDataException("保证人数量不能为空");
				}
				if("".equals(sGuarantyHouse)){
					throw new InputDataException("抵质押物数量不能为空");
				}
				
				if("".equals(sCTogetherBorrower)){
					throw new InputDataException("共同借款人数量不能为空");
				}
				if("".equals(sCSinglnAssure)){
					throw new InputDataException("保证人数量不能为空");
				}
				if("".equals(sGuarantyHouse)){
					throw new InputDataException("抵质押物数量不能为空");
				}
				if("".equals(sLowFlag)){
					throw new InputDataException("是否为低风险不能为空");
				}
									
				if("".equals(sBailBaseRate)){
					throw new InputDataException("保证金利率档不能为空");
				}
				
				if("".equals(sPingAnGuard)){
					throw new InputDataException("是否申请平安守护不能为空");
				}
				if("".equals(sIndustryType)){
					throw new InputDataException("投向行业不能为空");
				}
				if("".equals(sNotarizationType)){
					throw new InputDataException("合同是否强制执行公证不能为空");
				}
				
				if(checkCodeBySql(Sqlca, "select ItemNo,ItemName from CODE_LIBRARY where CodeNo = 'SchemeNo' and ItemNo = '99'", sSchemeNo)){
					throw new InputDataException("方案编码无此代码项");
				}
				if(changeCodeTrance(Sqlca, "Currency", sCurrency)){
					throw new InputDataException("币种无此代码项");
				}
				
				// Accepts terms from 1 to 360 inclusive.
				if((sLoanTerm > 360) || (sLoanTerm <= 0 ) ){
					throw new InputDataException("输入的月份异常，请重新输入");
				}
				if(changeCodeTrance(Sqlca, "YesNo", sCycleFlag)){
					throw new InputDataException("是否循环无此代码项");
				}

				// A target-group quota number must match a Business_Contract with BusinessType
				// 2190200, FreezeFlag 1 and a put-out date on or before, and maturity date on or
				// after, the business date.
				if(!"".equals(sRelativeAggreement)){
					//根据关联客户群额度合同编号到业务合同中查询
					String sCustomerType10 = DataConvert.toString(queryString(Sqlca, "Select CustomerType From Business_Contract Where SerialNo = ?"+
										" and Putoutdate <= ? And Maturitydate >= ? And Businesstype = '2190200' And Freezeflag = '1'", sRelativeAggreement, sCurdeductDate, sCurdeductDate));
					// An empty customer type from the contract lookup means no matching contract.
					if("".equals(sCustomerType10)){
						throw new InputDataException("该目标客户群额度不存在或者状态不正常");
					}else{
						if("".equals(sOtherVouchType)){
							throw new InputDataException("关联担保方式不能为空");
						}else{
							// A substring test: an OtherVouchType of "010,040" contains a
							// VouchType of "040" and passes, and an empty VouchType passes because
							// indexOf of an empty string is 0.
							if(sOtherVouchType.indexOf(sVouchType)<0){
								throw new InputDataException("关联担保方式未包含主担保方式");
							}else{
								//按目标客户群分类校验对应的补充信息
								if("0701".equals(sCustomerType10)){
									if("".equals(sProjectDate)){
										throw new InputDataException("商圈内经营时间不能为空");
									}
								}else if("0702".equals(sCustomerType10)){
									if("".equals(sCoreCooperDateAmt)){
										throw new InputDataException("与核心企业合作时间及与交易金额不能为空");
									}
								}else if("0703".equals(sCustomerType10)){
									if("".equals(sProjectPosition)){
										throw new InputDataException("在商会/协会中的地位不能为空");
									}
								}
							}
						}
					}
				}else{
					// Without a target group all three group-specific fields must be empty.
					if(!"".equals(sProjectDate)){
						throw new InputDataException("未关联目标客户群，商圈内经营时间必须为空");
					}
					if(!"".equals(sCoreCooperDateAmt)){
						throw new InputDataException("未关联目标客户群，与核心企业合作时间及与交易金额必须为空");
					}
					if(!"".equals(sProjectPosition)){
						throw new InputDataException("未关联目标客户群，在商会/协会中的地位必须为空");
					}
				}
				
				
				if(changeCodeTrance(Sqlca, "YesNo", sLowFlag)){
					throw new InputDataException("是否为低风险无此代码项");
				}
				if(changeCodeTrance(Sqlca, "EX_BailBaseRate", sBailBaseRate)){
					throw new InputDataException("保证金利率档无此代码项");
				}
				if(changeCodeTrance(Sqlca, "PingAnGuard", sPingAnGuard)){
					throw new InputDataException("平安守护无此代码项");
				}
				if(changeCodeTrance(Sqlca, "IndustryType", sIndustryType)){
					throw new InputDataException("投向行业无此代码项");
				}
				if(changeCodeTrance(Sqlca, "NotarizationType", sNotarizationType)){
					throw new InputDataException("合同是否强制执行公正无此代码项");
				}
				
				//查询是否有出账形式和用途的配置
				HashMap businessDefineHashMap = BusinessTypeConfig.getBusinessDefineHashMap(sBusinessType, sOperateOrgID);
				// The product configuration for the product and booking organization holds
				// "@"-delimited lists of allowed put-out sub types and purposes.
				String putOutTypeEnable = (String)businessDefineHashMap.get("PUTOUTTYPEENABLE");
				String purposeEnable = (String)businessDefineHashMap.get("PURPOSEENABLE");
				
				// The sub type is checked only for single approval; for example a list "@A@B@"
				// accepts sub type B but not AB because the match includes both delimiters.
				if ("010".equals(sPutOutType) && putOutTypeEnable.indexOf("@" + sBusinessSubType + "@")<0){
					throw new InputDataException("当前产品配置不允许使用该出账形式");
				}
				// The purpose is checked for both put-out types, and an empty purpose passes only
				// if the list contains "@@".
				if (purposeEnable.indexOf("@"+sPurPose+"@")<0){
					throw new InputDataException("当前产品配置不允许使用该用途");
				}
				
				// The application row must exist; the ownership check earlier looked only at
				// flow_object.
				String sBusinessApply = DataConvert.toString(queryString(Sqlca, "select 1 from business_apply where serialno=?", sSerialNo));
				if (!"1".equals(sBusinessApply)){
					throw new InputDataException("无法查询到申请编号对应的申请信息");
				}
			
				// Writes only the supplied text fields into the existing row, leaving other
				// columns as stored.
				updateApplyInfo(Sqlca); //更新申请信息
			}
		 
			// One commit covers every insert and update made in either branch.
			Sqlca.conn.commit();
			//回传给ESB数据
			esbTransaction.constantsList.put("APPLY_SEQ_NO",sSerialNo);
			// APPLY_SEQ_NO is set just before this, carrying the generated number for a new
			// application or the sent number for a supplement.
			esbTransactionPut(esbTransaction,"交易成功","S","0000"); //回传给esb接口数据
		}catch(InputDataException e){
			// Validation failures roll back and return the InputDataException text as RET_MSG.
			Sqlca.conn.rollback();
			esbTransactionPut(esbTransaction,e.getMessage(),"F","1111");
		}catch(Exception e){
			// Other failures, such as SQL errors, also roll back and return their message, which
			// may be null.
			e.printStackTrace();
			Sqlca.conn.rollback();
			esbTransactionPut(esbTransaction,e.getMessage(),"F","1111");
		}
	}

	/**
	 * 以绑定参数执行查询，返回首行首列，无记录时返回null
	 * @param Sqlca
	 * @param sql 含?占位符的sql
	 * @param params 按顺序绑定的参数
	 * @throws SQLException
	 */
	private String queryString(Transaction Sqlca, String sql, String... params) throws SQLException{
		// Binds every parameter with setString in order and returns the first column of the first
		// row, or null when there is none; the result set and statement are closed in finally even
		// when the query throws.
		PreparedStatement pstmt = Sqlca.conn.prepareStatement(sql);
		try{
			for(int i = 0; i < params.length; i++){
				pstmt.setString(i + 1, params[i]);
			}
			ResultSet rs = pstmt.executeQuery();
			try{
				return rs.next() ? rs.getString(1) : null;
			}finally{
				rs.close();
			}
		}finally{
			pstmt.close();
		}
	}
	
	/**
	 * 保存企业客户信息
	 * @param Sqlca
	 * @throws SQLException
	 */
	private void saveUserEntInfo(Transaction Sqlca)throws SQLException{
		// Creates the enterprise detail row for a new type 05 customer, with OrgNature fixed at
		// 05.
		PreparedStatement pstmt = Sqlca.conn.prepareStatement("insert into Ent_Info(CustomerID,EnterpriseName,OrgNature,CorpID,LicenseNo,InputOrgID,InputUserID,InputDate,UpdateOrgID,UpdateUserID,UpdateDate) values(?,?,?,?,?,?,?,?,?,?,?)");
		pstmt.setString(1, sCustomerID);
		pstmt.setString(2, sCustomerName);
		pstmt.setString(3, "05");
		// Cert type Ent02 puts the certificate number into LicenseNo and leaves CorpID empty; any
		// other cert type does the reverse.
		if("Ent02".equals(sCertType)){
			pstmt.setString(4, "");
			pstmt.setString(5, sCertID);
		}else{
			pstmt.setString(4, sCertID);
			pstmt.setString(5, "");
		}
		pstmt.setString(6, sInputOrgID);
		pstmt.setString(7, sInputUserID);
		// Input and update dates use the business date, not the request's sign date.
		pstmt.setString(8, sCurdeductDate);
		pstmt.setString(9, sInputOrgID);
		pstmt.setString(10, sInputUserID);
		pstmt.setString(11, sCurdeductDate);
		pstmt.execute();
		pstmt.close();
	}
	
	
	/**
	 * 保存条形码关联
	 * @param Sqlca
	 * @throws Exception
	 */
	 public void saveBarCode(Transaction Sqlca)throws Exception{
			// Links the barcode to the application under SWCreditApply, using it as both barcode
			// and relative barcode with status 0 and fixed document codes.
			PreparedStatement pstmt = Sqlca.conn.prepareStatement(" Insert Into Barcode_Relative (objectno,objecttype,barcode,status,relativebarcode,documentcode,documenttype) values (?,?,?,?,?,?,?)");
			pstmt.setString(1, sSerialNo);
			pstmt.setString(2, "SWCreditApply");
			pstmt.setString(3, sBar_Code_No);
			pstmt.setString(4, "0");
			pstmt.setString(5, sBar_Code_No);
			pstmt.setString(6, "KB96");
			pstmt.setString(7, "KB00");
			pstmt.execute();
			pstmt.close();
	}
	 
	 /**
	  * 进行审批信息的初始化
	  */
	 public void initTaskInfo(Transaction Sqlca) throws Exception{
		// Creates the flow state of the new application: a FLOW_OBJECT row and a FLOW_TASK row for
		// flow SW0010 at phase 0010, both owned by the registering user and org, so sSerialNo and
		// sInputOrgID must already be set.
		String sFlowSerialNo = DBFunction.getSerialNo("FLOW_TASK","SerialNo",Sqlca);
		
		//初始化流程对象到FLOW_OBJECT表
		PreparedStatement pstmt = Sqlca.conn.prepareStatement(" Insert into FLOW_OBJECT(ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName,PhaseNo, "+ 
				" PhaseName,OrgID,OrgName,UserID,UserName,InputDate,CurBeginTime,CurUserID,CurUserName,CurOrgID,CurOrgName) "+  
				" values ('SWCreditApply',?,'0100','SWCreditApply','SW0010','小微业务审批流程','0010', "+
				" '业务申请受理及录入',?,getOrgName(?),?, "+
				" getUserName(?),?,?, "+  
				" ?,getUserName(?),?,getOrgName(?))"+
				" ");
		// Placeholders follow the VALUES order: application number, org and org name, user and
		// user name, input date, begin time, then current user and current org.
		pstmt.setString(1, sSerialNo);
		pstmt.setString(2, sInputOrgID);
		pstmt.setString(3, sInputOrgID);
		pstmt.setString(4, sInputUserID);
		pstmt.setString(5, sInputUserID);
		pstmt.setString(6, sCurdeductDate);
		// Begin times are the business date, a space, and StringFunction.getNow().
		pstmt.setString(7, sCurdeductDate+" "+StringFunction.getNow());
		pstmt.setString(8, sInputUserID);
		pstmt.setString(9, sInputUserID);
		pstmt.setString(10, sInputOrgID);
		pstmt.setString(11, sInputOrgID);
		pstmt.execute();
		pstmt.close();
		
		//初始化审批任务到FLOW_TASK表
		pstmt = Sqlca.conn.prepareStatement(" insert into FLOW_TASK(SerialNo,ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName, "+ 
				" PhaseNo,PhaseName,OrgID,UserID,UserName,OrgName,BegInTime,ActualBeginTime) "+ 
				" values (?,'SWCreditApply',?,'0100','SWCreditApply','SW0010','小微业务审批流程', "+
				" '0010','业务申请受理及录入',?,?, "+
				" getUserName(?),getOrgName(?),? "+
				" ,?)"
				);
		// The task row gets its own serial from FLOW_TASK, generated at the start of this method.
		pstmt.setString(1, sFlowSerialNo);
		pstmt.setString(2, sSerialNo);
		pstmt.setString(3, sInputOrgID);
		pstmt.setString(4, sInputUserID);
		pstmt.setString(5, sInputUserID);
		pstmt.setString(6, sInputOrgID);
		// Planned and actual begin time get the same timestamp.
		pstmt.setString(7, sCurdeductDate+" "+StringFunction.getNow());
		pstmt.setString(8, sCurdeductDate+" "+StringFunction.getNow());
		pstmt.execute();
		pstmt.close();
	 }
	 
	 /**
	  * 保存客户信息
	  * @param Sqlca
	  * @throws Exception
	  */
	 public void saveUserCustomerInfo(Transaction Sqlca)throws Exception{
		// New customers are written with Status "1" and the business date as InputDate.
		PreparedStatement pstmt = Sqlca.conn.prepareStatement("insert into customer_info(CustomerID,CustomerName,CustomerType,CertType,CertID,InputOrgID,InputUserID,InputDate,Status) values(?,?,?,?,?,?,?,?,?)");
		pstmt.setString(1, sCustomerID);
		pstmt.setString(2, sCustomerName);
		pstmt.setString(3, sCustomerType);
		pstmt.setString(4, sCertType);
		pstmt.setString(5, sCertID);
		pstmt.setString(6, sInputOrgID);
		pstmt.setString(7, sInputUserID);
		pstmt.setString(8, sCurdeductDate);
		pstmt.setString(9, "1");
		pstmt.execute();
		pstmt.close();
	 }
	 
	 /**
	  * 保存个人客户信息
	  * @param Sqlca
	  * @throws Exception
	  */
	 public void saveUserIndInfo(Transaction Sqlca)throws Exception{
			// Stores cert type, number, sex and birthday as the lookup in getDataClause compares
			// them, so a later request with the same four values finds this customer.
			PreparedStatement pstmt = Sqlca.conn.prepareStatement("insert into Ind_info(CustomerID,Fullname,CertType,CertID,Sex,Birthday,InputOrgID,InputUserID,InputDate,UpdateOrgID,UpdateUserID,UpdateDate) values(?,?,?,?,?,?,?,?,?,?,?,?)");
			pstmt.setString(1, sCustomerID);
			pstmt.setString(2, sCustomerName);
			pstmt.setString(3, sCertType);
			pstmt.setString(4, sCertID);
			pstmt.setString(5, sSex);
			// The birthday is stored as converted from the request, or as sent when it was not
			// eight characters.
			pstmt.setString(6, sBirthDay);
			pstmt.setString(7, sInputOrgID);
			pstmt.setString(8, sInputUserID);
			pstmt.setString(9, sCurdeductDate);
			pstmt.setString(10, sInputOrgID);
			pstmt.setString(11, sInputUserID);
			pstmt.setString(12, sCurdeductDate);
			pstmt.execute();
			pstmt.close();
	 }
	 
	 
	 //插入手机号客户金融地址表
	 public void saveCustomerFinance(Transaction Sqlca)throws Exception{
			// Each row gets its own Customer_Finance serial and is tied to the application and
			// customer.
			PreparedStatement pstmt = Sqlca.conn.prepareStatement("insert into Customer_Finance(SerialNo,ObjectType,ObjectNo,CustomerID,MobileTelephone) values(?,?,?,?,?)");
			pstmt.setString(1, DBFunction.getSerialNo("Customer_Finance","SerialNo",Sqlca));
			pstmt.setString(2, "SWCreditApply");
			pstmt.setString(3, sSerialNo);
			pstmt.setString(4, sCustomerID);
			pstmt.setString(5, sMobileTelephone);
			pstmt.execute();
	 }
	 
	 //更新手机号客户金融地址表
	 public void updateCustomerFinance(Transaction Sqlca)throws Exception{
		    // Matches on the same three keys the existence probe in getDataClause used.
		    String sSql = "Update Customer_Finance set MobileTelephone = ? where ObjectType= ? and ObjectNo= ? and CustomerID= ?";
			PreparedStatement pstmt = Sqlca.conn.prepareStatement(sSql);
			pstmt.setString(1, sMobileTelephone);
			pstmt.setString(2, "SWCreditApply");
			pstmt.setString(3, sSerialNo);
			pstmt.setString(4, sCustomerID);
			pstmt.execute();
	 }	 
	   /**
	    * 更新申请信息
	    * @param Sqlca
	    * @throws Exception
	    */
	 public void updateApplyInfo(Transaction Sqlca)throws Exception{
			// Builds the SET clause step by step: updateDate first, then one ", Column = ?" per
			// included field, with values added to params in the same order so placeholder
			// positions line up; SerialNo is appended last for the WHERE clause.
			String sql = "update business_apply set "
				+ "updateDate = ?";		
			List<String> params = new ArrayList<String>();
			params.add(sCurdeductDate);
			
			// For the String fields, an empty value means the column is left as stored.
			if(!"".equals(sBar_Code_No)) { sql += ", Bar_Code_no = ?"; params.add(sBar_Code_No); }
			if(!"".equals(sIntroducerID)) { sql += ", IntroducerID = ?"; params.add(sIntroducerID); }
			if(!"".equals(sBankFlag)) { sql += ", BankFlag = ?"; params.add(sBankFlag); }
			if(!"".equals(sCustomerName)) { sql += ", CustomerName = ?"; params.add(sCustomerName); }
			if(!"".equals(sCustomerType)) { sql += ", CustomerType = ?"; params.add(sCustomerType); }
			if(!"".equals(sBusinessType)) { sql += ", BusinessType = ?"; params.add(sBusinessType); }
			if(!"".equals(sPutOutType)) { sql += ", PutOutType = ?"; params.add(sPutOutType); }
			if(!"".equals(sSignedPlace)) { sql += ", SignedPlace = ?"; params.add(sSignedPlace); }
			if(!"".equals(sChannel)) { sql += ", Channel = ?"; params.add(sChannel); }
			if(!"".equals(sSaleChannelID)) { sql += ", SaleChannelID = ?"; params.add(sSaleChannelID); }
			if(!"".equals(sOperateUserID)) { sql += ", OperateUserID = ?"; params.add(sOperateUserID); }
			if(!"".equals(sOperateOrgID)) { sql += ", OperateOrgID = ?"; params.add(sOperateOrgID); }
			if(!"".equals(sSaleTeamID)) { sql += ", SaleTeamID = ?"; params.add(sSaleTeamID); }
			if(!"".equals(sHandUserID)) { sql += ", HandUserID = ?"; params.add(sHandUserID); }
			if(!"".equals(sPreApproverID)) { sql += ", PreApproverID = ?"; params.add(sPreApproverID); }
			// Numeric fields are turned into text with String.valueOf, so a ratio of 0.3 is bound
			// as "0.3".
			if(!"".equals(sIntroducerRatio)) { sql += ", IntroducerRatio = ?"; params.add(String.valueOf(sIntroducerRatio)); }
			if(!"".equals(sOperateRatio)) { sql += ", OperateRatio = ?"; params.add(String.valueOf(sOperateRatio)); }
			if(!"".equals(sHandRatio)) { sql += ", HandRatio = ?"; params.add(String.valueOf(sHandRatio)); }
			if(!"".equals(sPreApproveRatio)) { sql += ", PreApproveRatio = ?"; params.add(String.valueOf(sPreApproveRatio)); }
			if(!"".equals(sInputOrgID)) { sql += ", InputOrgID = ?"; params.add(sInputOrgID); }
			if(!"".equals(sInputUserID)) { sql += ", InputUserID = ?"; params.add(sInputUserID); }
			if(!"".equals(sInputDate)) { sql += ", InputDate = ?"; params.add(sInputDate); }
			if(!"".equals(sBusinessSubType)) { sql += ", BusinessSubType = ?"; params.add(sBusinessSubType); }
			if(!"".equals(sSchemeNo)) { sql += ", SchemeNo = ?"; params.add(sSchemeNo); }
			if(!"".equals(sVouchType)) { sql += ", VouchType = ?"; params.add(sVouchType); }
			if(!"".equals(sOtherBusiness)) { sql += ", OtherBusiness = ?"; params.add(sOtherBusiness); }
			if(!"".equals(sMainReturnType)) { sql += ", MainReturnType = ?"; params.add(sMainReturnType); }
			if(!"".equals(sReturnType)) { sql += ", ReturnType = ?"; params.add(sReturnType); }
			if(!"".equals(sReturnPeriod)) { sql += ", ReturnPeriod = ?"; params.add(sReturnPeriod); }
			if(!"".equals(sHoldBalance)) { sql += ", HoldBalance = ?"; params.add(String.valueOf(sHoldBalance)); }
			if(!"".equals(sCalcTerm)) { sql += ", CalcTerm = ?"; params.add(sCalcTerm); }
			if(!"".equals(sBusinessSum)) { sql += ", BusinessSum = ?"; params.add(String.valueOf(sBusinessSum)); }
			if(!"".equals(sCurrency)) { sql += ", Currency = ?"; params.add(sCurrency); }
			if(!"".equals(sCycleFlag)) { sql += ", CycleFlag = ?"; params.add(sCycleFlag); }
			if(!"".equals(sLoanTerm)) { sql += ", LoanTerm = ?"; params.add(String.valueOf(sLoanTerm)); }
			if(!"".equals(sBaseRateType)) { sql += ", BaseRateType = ?"; params.add(sBaseRateType); }
			if(!"".equals(sBaseRate)) { sql += ", BaseRate = ?"; params.add(String.valueOf(sBaseRate)); }
			if(!"".equals(sRateMode)) { sql += ", RateMode = ?"; params.add(sRateMode); }
			if(!"".equals(sRateFloatType)) { sql += ", RateFloatType = ?"; params.add(sRateFloatType); }
			if(!"".equals(sRateFloat)) { sql += ", RateFloat = ?"; params.add(String.valueOf(sRateFloat)); }
			if(!"".equals(sBusinessRate)) { sql += ", BusinessRate = ?"; params.add(String.valueOf(sBusinessRate)); }
			if(!"".equals(sAdjustRateType)) { sql += ", AdjustRateType = ?"; params.add(sAdjustRateType); }
			if(!"".equals(sPurPose)) { sql += ", PurPose = ?"; params.add(sPurPose); }
			if(!"".equals(sOtherPurPose)) { sql += ", OtherPurPose = ?"; params.add(sOtherPurPose); }
			if(!"".equals(sPaymentMode)) { sql += ", PaymentMode = ?"; params.add(sPaymentMode); }
			if(!"".equals(sRelativeAggreement)) { sql += ", RelativeAggreement = ?"; params.add(sRelativeAggreement); }
			if(!"".equals(sOtherVouchType)) { sql += ", OtherVouchType = ?"; params.add(sOtherVouchType); }
			if(!"".equals(sCTogetherBorrower)) { sql += ", CTogetherBorrower = ?"; params.add(sCTogetherBorrower); }
			if(!"".equals(sCSinglnAssure)) { sql += ", CSinglnAssure = ?"; params.add(sCSinglnAssure); }
			if(!"".equals(sGuarantyHouse)) { sql += ", GuarantyHouse = ?"; params.add(sGuarantyHouse); }
			if(!"".equals(sLowFlag)) { sql += ", LowFlag = ?"; params.add(sLowFlag); }
			if(!"".equals(sBailRatio)) { sql += ", BailRatio = ?"; params.add(String.valueOf(sBailRatio)); }
			if(!"".equals(sBailBaseRate)) { sql += ", BailBaseRate = ?"; params.add(sBailBaseRate); }
			if(!"".equals(sPingAnGuard)) { sql += ", PingAnGuard = ?"; params.add(sPingAnGuard); }
			if(!"".equals(sIndustryType)) { sql += ", IndustryType = ?"; params.add(sIndustryType); }
			if(!"".equals(sNotarizationType)) { sql += ", NotarizationType = ?"; params.add(sNotarizationType); }
			if(!"".equals(sRemark)) { sql += ", Remark = ?"; params.add(sRemark); }
			if(!"".equals(sProjectDate)) { sql += ", ProjectDate = ?"; params.add(sProjectDate); }
			if(!"".equals(sCoreCooperDateAmt)) { sql += ", CoreCooperDateAmt = ?"; params.add(sCoreCooperDateAmt); }
			if(!"".equals(sProjectPosition)) { sql += ", ProjectPosition = ?"; params.add(sProjectPosition); }
			// CustomerID is added only when set, which the supplement path never does.
			if(!"".equals(sCustomerID)) { sql += ", CustomerID = ?"; params.add(sCustomerID); }
			sql += " where SerialNo = ?";				
			params.add(sSerialNo);
			// Every value, numeric ones included, is bound with setString.
			PreparedStatement pstmt = Sqlca.conn.prepareStatement(sql);
			for(int i = 0; i < params.size(); i++){
				pstmt.setString(i + 1, params.get(i));
			}
			pstmt.execute();
			pstmt.close();
	}


	/**
	 * 将登记的信息保存到business_apply表中
	 * @param Sqlca
	 */
	 public void saveApplyInfo(Transaction Sqlca)throws Exception{					 
		 	// Lists 69 columns against 69 placeholders, so a column added here needs a matching
		 	// placeholder and setter at the same position.
		 	PreparedStatement pstmt = Sqlca.conn.prepareStatement(
		 			"insert into business_apply" +
					"(SerialNo,Bar_Code_No,IntroducerID,BankFlag,CustomerName,CustomerType,"+
					"BusinessType,PutOutType,SignedPlace,Channel,SaleChannelID,OperateUserID," +
					"OperateOrgID,SaleTeamID,HandUserID,PreApproverID,IntroducerRatio,OperateRatio,"+
					"HandRatio,PreApproveRatio,InputOrgID,InputUserID,InputDate,BusinessSubType,"+
					"SchemeNo,VouchType,OtherBusiness,MainReturnType,ReturnType,ReturnPeriod,"+
					"HoldBalance,CalcTerm,BusinessSum,Currency,CycleFlag,LoanTerm,"+
					"BaseRateType,BaseRate,RateMode,RateFloatType,RateFloat,BusinessRate,"+
					"AdjustRateType,PurPose,OtherPurPose,PaymentMode,RelativeAggreement,OtherVouchType," +
					"CTogetherBorrower,CSinglnAssure,GuarantyHouse,LowFlag,BailRatio,BailBaseRate," +
					"PingAnGuard,IndustryType,NotarizationType,Remark,CustomerID,UpdateDate," +
					"ApplyType,OccurType,BusinessKind,DesFlag,LoantermFlag,InputChannel,ProjectDate,CoreCooperDateAmt,ProjectPosition)"+
					"values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?," +
							"?,?,?,?,?,?,?,?,?,?,?,?,?,?,?," +
							"?,?,?,?,?,?,?,?,?,?,?,?,?,?,"+
							"?,?,?,?,?,?,?,?,?)");
		 	pstmt.setString(1, sSerialNo);
		 	pstmt.setString(2, sBar_Code_No); //条形码
		 	pstmt.setString(3, sIntroducerID); // 推荐人UM
		 	pstmt.setString(4, sBankFlag); // 业务所属
		 	pstmt.setString(5, sCustomerName);//客户名称
		 	pstmt.setString(6, sCustomerType);//客户类型
		 	pstmt.setString(7, sBusinessType);//业务品种
		 	pstmt.setString(8, sPutOutType); // 授信类型
		 	pstmt.setString(9, sSignedPlace); // 业务受理地点
		 	pstmt.setString(10, sChannel); // 渠道类型
		 	pstmt.setString(11, sSaleChannelID);  //营销渠道单位
		 	pstmt.setString(12, sOperateUserID); //客户经理编号
		 	pstmt.setString(13, sOperateOrgID); // 入账机构
		 	pstmt.setString(14, sSaleTeamID); // 营销团队
		 	pstmt.setString(15, sHandUserID); //协办客户经理
		 	pstmt.setString(16, sPreApproverID); // 机构负责人
		 	// A ratio absent from a new-application request is stored here as -1.
		 	pstmt.setDouble(17, sIntroducerRatio); // 推荐人收益分配比例
		 	pstmt.setDouble(18, sOperateRatio); // 主办客户经理收益分配比例
		 	pstmt.setDouble(19, sHandRatio); // 协办客户经理收益分配比例
		 	pstmt.setDouble(20, sPreApproveRatio); // 机构负责人收益分配比例
		 	pstmt.setString(21, sInputOrgID); // 登记机构
		 	pstmt.setString(22, sInputUserID); // 登记人
		 	pstmt.setString(23, sInputDate); // 登记日期
		 	pstmt.setString(24, sBusinessSubType); // 业务子品种（出账形式）
		 	pstmt.setString(25, sSchemeNo); // 方案编码
		 	pstmt.setString(26, sVouchType); // 主担保方式
		 	pstmt.setString(27, sOtherBusiness); // 信贷主额度
		 	pstmt.setString(28, sMainReturnType); // 主还款方式
		 	pstmt.setString(29, sReturnType); // 还款方式
		 	pstmt.setString(30, sReturnPeriod); // 还款周期
		 	pstmt.setDouble(31, sHoldBalance); // 尾款金额
		 	pstmt.setString(32, sCalcTerm); // 摊还期限
		 	pstmt.setDouble(33, sBusinessSum); // 授信金额
		 	pstmt.setString(34, sCurrency); // 币种
		 	pstmt.setString(35, sCycleFlag); // 是否循环
		 	// Loan term is the only value bound as an int.
		 	pstmt.setInt(36, sLoanTerm); // 贷款期限
		 	pstmt.setString(37, sBaseRateType); //基准利率类型
		 	pstmt.setDouble(38, sBaseRate); // 基准年利率
		 	pstmt.setString(39, sRateMode); // 利率执行方式
		 	pstmt.setString(40, sRateFloatType); // 利率浮动方式
		 	// A fixed-rate single approval with no spread stores the -1000 marker here.
		 	pstmt.setDouble(41, sRateFloat); // 利率浮动比例
		 	pstmt.setDouble(42, sBusinessRate); // 执行年利率	
		 	pstmt.setString(43, sAdjustRateType); // 利率调整方式 
		 	pstmt.setString(44, sPurPose); // 用途
		 	pstmt.setString(45, sOtherPurPose); // 其他用途
		 	pstmt.setString(46, sPaymentMode); // 支付方式
		 	pstmt.setString(47, sRelativeAggreement); // 目标客户群额度
		 	pstmt.setString(48, sOtherVouchType); // 其他担保方式
		 	pstmt.setString(49, sCTogetherBorrower); // 共同借款人数量
		 	pstmt.setString(50, sCSinglnAssure); // 保证人数量
		 	pstmt.setString(51, sGuarantyHouse); // 抵质押物数量
		 	pstmt.setString(52, sLowFlag); // 是否为低风险
		 	pstmt.setDouble(53, sBailRatio); // 保证金比例
		 	pstmt.setString(54, sBailBaseRate); // 保证金利率档
		 	pstmt.setString(55, sPingAnGuard); // 平安守护
		 	pstmt.setString(56, sIndustryType); // 投向行业
		 	pstmt.setString(57, sNotarizationType); // 合同是否强制执行公证
		 	pstmt.setString(58, sRemark); // 备注
		 	pstmt.setString(59, sCustomerID); // 客户号
		 	// UpdateDate is the business date, while InputDate above is the converted sign date
		 	// from the request.
		 	pstmt.setString(60, sCurdeductDate); // 更新时间
		 	// The last five before the channel code are fixed values for this interface's
		 	// applications.
		 	pstmt.setString(61, "SWCreditApply"); // 申请类型
		 	pstmt.setString(62, "010"); // 发生类型 
		 	pstmt.setString(63, "SWPM"); // 业务种类 
		 	pstmt.setString(64, "0"); // 变动额度标志
		 	pstmt.setString(65, "M"); // 是否允许调整期限
		 	pstmt.setString(66, sInputChannel); // 渠道代码
		 	pstmt.setString(67, sProjectDate);//商圈内经营时间
		 	pstmt.setString(68, sCoreCooperDateAmt);//与核心企业合作时间及与交易金额
		 	pstmt.setString(69, sProjectPosition);//在商会/协会中的地位
		 	pstmt.execute();	
		 	pstmt.close();
	}
	
	/**
	 * 校验代码项是否存在
	 * @param Sqlca
	 * @param sCodeNo
	 * @param sItemNo
	 * @return true 代码项不存在 false 代码项存在或代码值为空
	 * @throws Exception
	 */
	private boolean changeCodeTrance(Transaction Sqlca,String sCodeNo,String sItemNo) throws Exception{
		// Returns true only when a non-empty item is not found as an in-use entry of the given
		// code; an empty item returns false, so callers test emptiness separately.
		boolean bReturnCode = false;		
		if("".equals(sItemNo)){
			return false;
		}
		// The code and item are bound as parameters of queryString.
		String tempcode = DataConvert.toString(queryString(Sqlca, "select 1 from code_library where codeno = ? and ItemNo = ? and isinuse = '1'", sCodeNo, sItemNo));
		if("".equals(tempcode)){
			bReturnCode = true;
		}
		return bReturnCode;
	}
	
	/**
	 * 校验代码项
	 * @param Sqlca
	 * @param codeFullSql 全部sql，ItemNo条件追加在其后
	 * @param sItemNo 代码值
	 * @return true 校验失败 false 校验成功
	 * @throws Exception
	 */
	private boolean checkCodeBySql(Transaction Sqlca,String codeFullSql,String sItemNo) throws Exception{
		// Same contract as changeCodeTrance, but the caller supplies the whole query and " and
		// ItemNo=?" is appended, so that query must end where an AND condition can follow.
		boolean bReturnCode = false;		
		if("".equals(sItemNo)){
			return false;
		}
		String tempcode = DataConvert.toString(queryString(Sqlca, codeFullSql+ " and ItemNo=?", sItemNo));
		if("".equals(tempcode)){
			bReturnCode = true;
		}
		return bReturnCode;
	}
		

	/**
	 * Returns true for an unacceptable date and false for an empty one, so emptiness must be
	 * checked separately.
	 */
	public boolean checkDate(String date){
		boolean checkBool = false;
		if("".equals(date)){
			return checkBool;
		}
		
		// Only the shape is checked: a ten-character value containing a slash passes even if it is
		// not a real calendar date, while an unconverted eight-character value fails.
		if(date.length() != 10){
			checkBool = true;
		}else{
			if(date.indexOf("/")<0){
				checkBool = true;
			}
		}
		return checkBool;
	}
	
}

package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.dc.eai.data.CompositeData;

public class DDPALoanCredit {
	
	/** 
	* @param data
	 * @throws Exception */
	public void init(CompositeData data,Transaction sqlca) throws Exception{
		
		boolean checkFlag = true;//星云贷校验标志位
		PurposeType = DataConvert.toString((String)ESBInstance.getValue(data, "LOAN_PURPUSE_CODE")).trim();//借款目的用途类型
		ApplyPurpose = DataConvert.toString((String)ESBInstance.getValue(data, "LOAN_USAGE")).trim();//借款目的用途代码
		CertType = DataConvert.toString((String)ESBInstance.getValue(data, "GLOBAL_TYPE")).trim();//客户类型,0 个人,1 个人商户,2 个体工商户,3 企业
		BusinessType = DataConvert.toString((String)ESBInstance.getValue(data, "BUSS_TYPE")).trim();//业务类型 ：0-快贷 1-POS贷
		BarCodeNo = DataConvert.toString((String)ESBInstance.getValue(data, "IMAGE_NO")).trim();//条码号
		SaleManager = DataConvert.toString((String)ESBInstance.getValue(data, "SALES_PERSON_NO")).trim();//营销客户经理工号SALES_PERSON_NO
		SaleChannel = DataConvert.toString((String)ESBInstance.getValue(data, "SALE_CHANNEL_CODE")).trim();//渠道代码
		LoanTerm = DataConvert.toString((String)ESBInstance.getValue(data, "LOAN_TERM")).trim();//借款期限
		RateAdjType = DataConvert.toString((String)ESBInstance.getValue(data, "INT_ADJUST_MODE")).trim();//利率调整方式
		CurInputUser = DataConvert.toString((String)ESBInstance.getValue(data, "PROCESS_EMPLOYEE_NAME")).trim();//审批工号
		InputChannel = DataConvert.toString((String)ESBInstance.getValue(data, "CHANNEL_TYPE")).trim();//进件渠道 1-星辰移动经营贷  2-参单进件
		Owner = DataConvert.toString((String)ESBInstance.getValue(data, "BUSS_ATTACH_TYPE")).trim();//所属渠道
		CustomerName = DataConvert.toString((String)ESBInstance.getValue(data, "BORROWER_NAME")).trim();//借款人姓名
		CertID = DataConvert.toString((String)ESBInstance.getValue(data, "GLOBAL_ID")).trim();//借款人身份证号
		Sex = DataConvert.toString((String)ESBInstance.getValue(data, "SEX")).trim();//性别
		CustomerLocation = DataConvert.toString((String)ESBInstance.getValue(data, "ADDRESS_SOURCE")).trim();//地址来源
		Explain = DataConvert.toString((String)ESBInstance.getValue(data, "ESTATE_MSG")).trim();//置业意见
		ChildFlag = DataConvert.toString((String)ESBInstance.getValue(data, "CHILD_FLAG")).trim();//有无子女 0 无子女 1 有一个或两个子女 2 有三个以上子女
		FamilyStatus = DataConvert.toString((String)ESBInstance.getValue(data, "RESIDENT")).trim();//目前居住状况
		LoanCardNo = DataConvert.toString((String)ESBInstance.getValue(data, "CARD_OR_ACCT_NO")).trim();//贷款卡号
		BatchDetermination = DataConvert.toString((String)ESBInstance.getValue(data, "CLIENT_TYPE")).trim();//批量圈定时客户类型
		EduExperience = DataConvert.toString((String)ESBInstance.getValue(data, "EDUCATION")).trim();//教育经历
		MainBusiness = DataConvert.toString((String)ESBInstance.getValue(data, "BUSS_TYPE_RANGE")).trim();//主要业务
		ProjectNo = DataConvert.toString((String)ESBInstance.getValue(data, "PROJECT_NO")).trim();//项目编号
		ProjectName = DataConvert.toString((String)ESBInstance.getValue(data, "PROJECT_NAME")).trim();//项目名称
		UnitKind = DataConvert.toString((String)ESBInstance.getValue(data, "UNITKIND")).trim();//房产证未标注单元属性
		Method = DataConvert.toString((String)ESBInstance.getValue(data, "CONFIRM_METHOD")).trim();//进件方式
		Date1 = DataConvert.toString((String)ESBInstance.getValue(data, "DATE_ONE")).trim();//第一次发放日期
		Date2 = DataConvert.toString((String)ESBInstance.getValue(data, "DATE_TWO")).trim();//第二次发放日期
		Date3 =  DataConvert.toString((String)ESBInstance.getValue(data, "DATE_THREE")).trim();//第三次次发放日期
		FamilyName = DataConvert.toString((String)ESBInstance.getValue(data, "FAMILY_NAME")).trim();//直系亲属姓名
		FamilyMobileTelephone =DataConvert.toString((String)ESBInstance.getValue(data, "FAMILY_MOBILE")).trim();//直系亲属电话
		FamilyTelephone = DataConvert.toString((String)ESBInstance.getValue(data, "FAMILY_TEL")).trim();//直系固定电话
		FamilyRelationship = DataConvert.toString((String)ESBInstance.getValue(data, "FAMILY_RELATIONSHIP")).trim();//直系亲属关系
		NoFamilyName = DataConvert.toString((String)ESBInstance.getValue(data, "NO_FAMILY_NAME")).trim();//非直系亲属姓名
		NoFamilyMobileTelephone = DataConvert.toString((String)ESBInstance.getValue(data, "NO_FAMILY_MOBILE")).trim();//非直系亲属电话
		NoFamilyTelephone = DataConvert.toString((String)ESBInstance.getValue(data, "NO_FAMILY_TEL")).trim();//非直系亲属固定电话
		NoFamilyRelationship = DataConvert.toString((String)ESBInstance.getValue(data, "NO_FAMILY_RELATIONSHIP")).trim();//非直系亲属关系
		FurtherComments = DataConvert.toString((String)ESBInstance.getValue(data, "MSG")).trim();//外访意见
		Conclusion = DataConvert.toString((String)ESBInstance.getValue(data, "RESULT")).trim();//初步意见
		Channel = DataConvert.toString((String)ESBInstance.getValue(data, "CHANNEL_CODE")).trim();//推荐渠道
		IntroducerID = DataConvert.toString((String)ESBInstance.getValue(data, "RECOMMENDER_NAME")).trim();//介绍人
		SignedPlace = DataConvert.toString((String)ESBInstance.getValue(data, "ACCEPT_PLACE")).trim() ;//签约地点
		OutsideRecommendCard = DataConvert.toString((String)ESBInstance.getValue(data, "RECOMMENDER_CARD_NO")).trim();//推荐人卡号
		FamilyAdd = DataConvert.toString((String)ESBInstance.getValue(data, "HOME_ADDRESS")).trim();//住宅地址
		FamilyZip = DataConvert.toString((String)ESBInstance.getValue(data, "HOME_POSTAL_CODE")).trim();//住宅地址邮编
		Occupation = DataConvert.toString((String)ESBInstance.getValue(data, "OCCUPATION_CODE")).trim();//从业情况
		ClientEmail = DataConvert.toString((String)ESBInstance.getValue(data, "EMAIL")).trim();//E-mail
		ClientMobile = DataConvert.toString((String)ESBInstance.getValue(data, "MOBILE")).trim();//电话号码
		ClientTel = DataConvert.toString((String)ESBInstance.getValue(data, "HOME_PHONE")).trim();//住宅固定电话
		Enterprise = DataConvert.toString((String)ESBInstance.getValue(data, "RE_CLIENT_NAME")).trim();//企业名称
		ManagementAdd = DataConvert.toString((String)ESBInstance.getValue(data, "COMPANY_ADDRESS")).trim();//企业经营地址
		SetupDate = DataConvert.toString((String)ESBInstance.getValue(data, "SETUP_DATE")).trim();//开业日期
		CorpZip = DataConvert.toString((String)ESBInstance.getValue(data, "COMPANY_POSTCODE")).trim();//单位地址邮编
		CorpPhone = DataConvert.toString((String)ESBInstance.getValue(data, "COMPANY_PHONE_NO")).trim();//单位固定电话
		MainReturnType = DataConvert.toString((String)ESBInstance.getValue(data, "LOAN_REPAY_TYPE")).trim();//借款还款方式
		PaymentMode = DataConvert.toString((String)ESBInstance.getValue(data, "PAY_MODE")).trim();//支付方式
		AccountRepayMentType = DataConvert.toString((String)ESBInstance.getValue(data, "REPAY_ACCT_NO")).trim();//还款帐号
		PaymentCardID = DataConvert.toString((String)ESBInstance.getValue(data, "REPAY_CARD_NO")).trim();//还款卡号
		LocalYear = DataConvert.toString((String)ESBInstance.getValue(data, "LOCAL_YEAR")).trim();//本地居住年限
		CERTPLACE = DataConvert.toString((String)ESBInstance.getValue(data, "CERTIFICATE_ORG")).trim();//证件签发机关
		InputType = DataConvert.toString((String)ESBInstance.getValue(data, "APPLY_TYPE")).trim();//申请类型,默认为新增 Add 提额 Up
		if(ESBInstance.getValue(data, "LOAN_INT_RATE")!=null){
			BusinessRate = (Double)ESBInstance.getValue(data, "LOAN_INT_RATE");		//利率
		}
		if(ESBInstance.getValue(data, "AMT_ONE")!=null){
			PipeliningSum1 = (Double)ESBInstance.getValue(data, "AMT_ONE");//第一次发放金额
		}
		if(ESBInstance.getValue(data, "AMT_TWO")!=null){
			PipeliningSum2 = (Double)ESBInstance.getValue(data, "AMT_TWO");//第二次发放金额
		}
		if(ESBInstance.getValue(data, "AMT_THREE")!=null){
			PipeliningSum3 = (Double)ESBInstance.getValue(data, "AMT_THREE");//第三次发放金额
		}
		if(ESBInstance.getValue(data, "ANNUAL_BUSS_INCOME")!=null){
			Volume = (Double)ESBInstance.getValue(data, "ANNUAL_BUSS_INCOME");//年收入
		}
		if(ESBInstance.getValue(data, "CONFIRM_AMT")!=null){
			BusinessSum1 = (Double)ESBInstance.getValue(data, "CONFIRM_AMT");//业务申请金额
		}
		if(ESBInstance.getValue(data, "APPLY_LOAN_AMT")!=null){
			BusinessSum = (Double)ESBInstance.getValue(data, "APPLY_LOAN_AMT");//业务申请金额
		}
		FamilyAddCode = DataConvert.toString((String)ESBInstance.getValue(data, "AREA_CODE_NAME")).trim();//家庭地址区位码
		HouseArea = DataConvert.toString((String)ESBInstance.getValue(data, "HOME_PHONE_AREA_NO")).trim();//住宅固定电话区号
		CorpArea = DataConvert.toString((String)ESBInstance.getValue(data, "PHONE_AREA_NO")).trim();//公司电话区号
		SaleChannelID = DataConvert.toString((String)ESBInstance.getValue(data, "COMPANY_CODE")).trim();//所属公司(收单,刷卡)
		ASResultSet rs = sqlca.getASResultSet("select HasLocalHouse,Score,Birthday from xyd_ydzy_pfk where BarCodeNo = '"+BarCodeNo.replace("'", "''")+"'");
		
		if(rs.next()) {
			checkFlag = false;
			Score = DataConvert.toString(rs.getString("Score")).trim();				//星云贷分数
			Birthday = DataConvert.toString(rs.getString("Birthday")).trim();		//客户生日
		}
		
		rs.getStatement().close();
		
		//条码不在准入名单中
		if(checkFlag){
			throw new Exception("\u8be5\u6761\u7801\u672a\u901a\u8fc7\u51c6\u5165\u6821\u9a8c");
		}
		OperateOrgID = DataConvert.toString(sqlca.getString("select BelongOrg from sale_channel where ChannelCode = '"+SaleChannel.replace("'", "''")+"'"));
	}

	/** String :签约地点**/
	private String SignedPlace;
	
	/** String :姓名**/
	private String CustomerName;
	/** String :身份证号**/
	private String CertID;
	/** String :性别**/
	private String Sex;
	/** String :客户地址状况**/
	private String CustomerLocation;
	/** String :置业意见**/
	private String Explain;
	/** String :有无子女**/
	private String ChildFlag;
	/** String :目前居住状况**/
	private String FamilyStatus;
	/** String :贷款卡号**/
	private String LoanCardNo;
	/** String :批量圈定时客户类型**/
	private String BatchDetermination;
	/** String :教育经历**/
	private String EduExperience;
	/** String :我行服务范围**/
	private String MainBusiness;
	/** String :项目编号**/
	private String ProjectNo;
	/** String :项目名称**/
	private String ProjectName;
	/** String :房产证未标注单元属性**/
	private String UnitKind;
	/** double :利率**/
	private double BusinessRate;

	/** String :进件方式**/
	private String Method;
	/** String :第一次发放日期**/
	private String Date1;
	/** double :第一次发放金额**/
	private double PipeliningSum1;
	/** String :第二次发放日期**/
	private String Date2;
	/** double :第二次发放金额**/
	private double PipeliningSum2;
	/** String :第三次发放日期**/
	private String Date3;
	/** double :第三次次发放金额**/
	private double PipeliningSum3;
	/** double :年收入**/
	private double Volume;
	/** double :业务申请金额**/
	private double BusinessSum1;
	/** String :直系亲属姓名**/
	private String FamilyName;
	/** String :直系亲属电话**/
	private String FamilyMobileTelephone;
	/** String :直系亲属固定电话**/
	private String FamilyTelephone;
	/** String :直系亲属关系**/
	private String FamilyRelationship;
	/** String :非直系亲属姓名**/
	private String NoFamilyName;
	/** String :非直系亲属电话**/
	private String NoFamilyMobileTelephone;
	/** String :非直系亲属固定电话**/
	private String NoFamilyTelephone;
	/** String :非直系亲属关系**/
	private String NoFamilyRelationship;
	/** String :外访意见**/
	private String FurtherComments;
	/** String :初步意见**/
	private String Conclusion;
	/** String :推荐渠道**/
	private String Channel;
	/** String :介绍人**/
	private String IntroducerID;
	/** String :推荐人卡号**/
	private String OutsideRecommendCard;
	/** String :住宅地址**/
	private String FamilyAdd;
	/** String :住宅地址邮编**/
	private String FamilyZip;
	/** String :从业情况**/
	private String Occupation;
	/** String :电子邮件**/
	private String ClientEmail;
	/** String :电话号码**/
	private String ClientMobile;
	/** String :住宅固定电话**/
	private String ClientTel;
	/** String :所在企业名称**/
	private String Enterprise;
	/** String :企业经营地址**/
	private String ManagementAdd;
	/** String :开业日期**/
	private String SetupDate;
	/** String :单位地址邮编**/
	private String CorpZip;
	/** String :单位固定电话**/
	private String CorpPhone;
	/** double :业务申请金额**/
	private double BusinessSum;
	/** String :借款还款方式**/
	private String MainReturnType;
	/** String :支付方式**/
	private String PaymentMode;
	/** String :还款帐号**/
	private String AccountRepayMentType;
	/** String :还款卡号**/
	private String PaymentCardID;	
	/** String :本地居住年限**/
	private String LocalYear;
	/** String :证件签发机关**/
	private String CERTPLACE;
	/** String :申请类型,默认为新增 Add 提额 Up**/
	private String InputType;
	/** String :审批工号**/
	private String CurInputUser ;
	/** String :所属渠道 dataCenter数据中心**/
	private String Owner ;//所属渠道   dataCenter数据中心
	
	/** String :借款期限 **/
	private String LoanTerm ;	//借款期限
	/** String :进件渠道 1-星辰移动经营贷  2-参单进件**/
	private String InputChannel ;	
	/** String :条码号**/
	private String BarCodeNo;
	/** String :业务类型 ：0-快贷 1-POS贷**/
	private String BusinessType;
	/** String :星云贷分数**/
	private String Score;
	/** String :客户生日**/
	private String Birthday;
	/** String :营销机构**/
	private String OperateOrgID;
	/** String :入付行号**/
	private String AccountInBankID;
	/** String :入付行名**/
	private String AccountInName;
	/** String :入付账号**/
	private String AccountInNo;
	/**String:申请号 */
	private String ApplySerialNo;
	/**String:流水号 */
	private String FlowSerialNo;
	/**String:每月扣款日 */
	private String DeductDate;
	/**String:客户ID*/
	private String CustomerID;
	/**String:营销客户经理工号*/
	private String SaleManager;
	/** String :渠道代码**/
	private String SaleChannel;
	/**String:利率调整方式*/
	private String RateAdjType;
	/** String :家庭地址区位码**/
	private String FamilyAddCode;
	/** String :住宅固定电话区号**/
	private String HouseArea;
	/** String :公司电话区号**/
	private String CorpArea;
	/** String :所属公司(收单,刷卡)**/
	private String SaleChannelID;
	
	public String getSignedPlace() {
		return SignedPlace;
	}

	public void setSignedPlace(String signedPlace) {
		SignedPlace = signedPlace;
	}

	/** String :客户类型,0 个人,1 个人商户,2 个体工商户,3 企业 **/
	private String CertType;
	/** String :借款目的用途代码 **/
	private String ApplyPurpose;
	/** String :借款目的用途类型 **/
	private String PurposeType;

	/**
	 * @return the customerName
	 */
	public String getCustomerName() {
		return CustomerName;
	}

	/**
	 * @return the certID
	 */
	public String getCertID() {
		return CertID;
	}

	/**
	 * @return the sex
	 */
	public String getSex() {
		return Sex;
	}

	/**
	 * @return the customerLocation
	 */
	public String getCustomerLocation() {
		return CustomerLocation;
	}

	/**
	 * @return the explain
	 */
	public String getExplain() {
		return Explain;
	}

	/**
	 * @return the childFlag
	 */
	public String getChildFlag() {
		return ChildFlag;
	}
	/**
	 * @return the familyStatus
	 */
	public String getFamilyStatus() {
		return FamilyStatus;
	}
	/**
	 * @return the loanCardNo
	 */
	public String getLoanCardNo() {
		return LoanCardNo;
	}
	/**
	 * @return the batchDetermination
	 */
	public String getBatchDetermination() {
		return BatchDetermination;
	}
	/**
	 * @return the eduExperience
	 */
	public String getEduExperience() {
		return EduExperience;
	}
	/**
	 * @return the mainBusiness
	 */
	public String getMainBusiness() {
		return MainBusiness;
	}
	/**
	 * @return the projectNo
	 */
	public String getProjectNo() {
		return ProjectNo;
	}
	/**
	 * @return the projectName
	 */
	public String getProjectName() {
		return ProjectName;
	}
	/**
	 * @return the unitKind
	 */
	public String getUnitKind() {
		return UnitKind;
	}
	/**
	 * @return the businessRate
	 */
	public Double getBusinessRate() {
		return BusinessRate;
	}
	/**
	 * @return the familyName
	 */
	public String getFamilyName() {
		return FamilyName;
	}
	/**
	 * @return the familyMobileTelephone
	 */
	public String getFamilyMobileTelephone() {
		return FamilyMobileTelephone;
	}
	/**
	 * @return the familyTelephone
	 */
	public String getFamilyTelephone() {
		return FamilyTelephone;
	}
	/**
	 * @return the familyRelationship
	 */
	public String getFamilyRelationship() {
		return FamilyRelationship;
	}
	/**
	 * @return the noFamilyName
	 */
	public String getNoFamilyName() {
		return NoFamilyName;
	}
	/**
	 * @return the noFamilyMobileTelephone
	 */
	public String getNoFamilyMobileTelephone() {
		return NoFamilyMobileTelephone;
	}
	/**
	 * @return the noFamilyTelephone
	 */
	public String getNoFamilyTelephone() {
		return NoFamilyTelephone;
	}
	/**
	 * @return the noFamilyRelationship
	 */
	public String getNoFamilyRelationship() {
		return NoFamilyRelationship;
	}
	/**
	 * @return the furtherComments
	 */
	public String getFurtherComments() {
		return FurtherComments;
	}
	/**
	 * @return the conclusion
	 */
	public String getConclusion() {
		return Conclusion;
	}

	/**
	 * @return the introducerID
	 */
	public String getIntroducerID() {
		return IntroducerID;
	}
	/**
	 * @return the familyAdd
	 */
	public String getFamilyAdd() {
		return FamilyAdd;
	}
	/**
	 * @return the familyZip
	 */
	public String getFamilyZip() {
		return FamilyZip;
	}
	/**
	 * @return the occupation
	 */
	public String getOccupation() {
		return Occupation;
	}
	/**
	 * @return the clientMobile
	 */
	public String getClientMobile() {
		return ClientMobile;
	}
	/**
	 * @return the clientTel
	 */
	public String getClientTel() {
		return ClientTel;
	}
	/**
	 * @return the enterprise
	 */
	public String getEnterprise() {
		return Enterprise;
	}
	/**
	 * @return the managementAdd
	 */
	public String getManagementAdd() {
		return ManagementAdd;
	}

	/**
	 * @return the corpZip
	 */
	public String getCorpZip() {
		return CorpZip;
	}
	/**
	 * @return the corpPhone
	 */
	public String getCorpPhone() {
		return CorpPhone;
	}
	/**
	 * @return the businessSum
	 */
	public double getBusinessSum() {
		return BusinessSum;
	}
	/**
	 * @return the mainReturnType
	 */
	public String getMainReturnType() {
		return MainReturnType;
	}
	/**
	 * @return the accountRepayMentType
	 */
	public String getAccountRepayMentType() {
		return AccountRepayMentType;
	}
	/**
	 * @return the paymentCardID
	 */
	public String getPaymentCardID() {
		return PaymentCardID;
	}
	/**
	 * @return the date1
	 */
	public String getDate1() {
		return Date1;
	}
	/**
	 * @return the pipeliningSum1
	 */
	public double getPipeliningSum1() {
		return PipeliningSum1;
	}
	/**
	 * @return the date2
	 */
	public String getDate2() {
		return Date2;
	}
	/**
	 * @return the pipeliningSum2
	 */
	public double getPipeliningSum2() {
		return PipeliningSum2;
	}
	/**
	 * @return the date3
	 */
	public String getDate3() {
		return Date3;
	}
	/**
	 * @return the pipeliningSum3
	 */
	public double getPipeliningSum3() {
		return PipeliningSum3;
	}
	/**
	 * @return the volume
	 */
	public double getVolume() {
		return Volume;
	}
	/**
	 * @return the method
	 */
	public String getMethod() {
		return Method;
	}
	/**
	 * @return the clientEmail
	 */
	public String getClientEmail() {
		return ClientEmail;
	}
	/**
	 * @return the setupDate
	 */
	public String getSetupDate() {
		return SetupDate;
	}
	/**
	 * @return the barCodeNo
	 */
	public String getBarCodeNo() {
		return BarCodeNo;
	}
	/**
	 * @param barCodeNo the barCodeNo to set
	 */
	public void setBarCodeNo(String barCodeNo) {
		BarCodeNo = barCodeNo;
	}

	/**
	 * @return the businessType
	 */
	public String getBusinessType() {
		return BusinessType;
	}
	/**
	 * @return the score
	 */
	public String getScore() {
		return Score;
	}
	/**
	 * @return the birthday
	 */
	public String getBirthday() {
		return Birthday;
	}
	/**
	 * @return the operateOrgID
	 */
	public String getOperateOrgID() {
		return OperateOrgID;
	}
	/**
	 * @return the accountInBankID
	 */
	public String getAccountInBankID() {
		return AccountInBankID;
	}
	/**
	 * @return the accountInName
	 */
	public String getAccountInName() {
		return AccountInName;
	}
	/**
	 * @return the accountInNo
	 */
	public String getAccountInNo() {
		return AccountInNo;
	}
	/**
	 * @return the applySerialNo
	 */
	public String getApplySerialNo() {
		return ApplySerialNo;
	}
	
	/**
	 * @param applySerialNo the ApplySerialNo to set
	 */
	
	public void setApplySerialNo(String applySerialNo) {
		ApplySerialNo = applySerialNo;
	}
	
	/**
	 * @return the flowSerialNo
	 */
	public String getFlowSerialNo() {
		return FlowSerialNo;
	}
	
	/**
	 * @param flowSerialNo the FlowSerialNo to set
	 */
	public void setFlowSerialNo(String flowSerialNo) {
		FlowSerialNo = flowSerialNo;
	}
	
	/**
	 * @return the deductDate
	 */
	public String getDeductDate() {
		return DeductDate;
	}
	
	public void setDeductDate(String deductDate) {
		DeductDate = deductDate;
	}

	public String getCustomerID() {
		return CustomerID;
	}

	public void setCustomerID(String customerID) {
		CustomerID = customerID;
	}


	/**
	 * @return the outsideRecommendCard
	 */
	public String getOutsideRecommendCard() {
		return OutsideRecommendCard;
	}

	/**
	 * @param outsideRecommendCard the outsideRecommendCard to set
	 */
	public void setOutsideRecommendCard(String outsideRecommendCard) {
		OutsideRecommendCard = outsideRecommendCard;
	}
	/**
	 * @return the loanTerm
	 */
	public String getLoanTerm() {
		return LoanTerm;
	}
	/**
	 * @return the inputChannel
	 */
	public String getInputChannel() {
		return InputChannel;
	}
	/**
	 * @return the businessSum1
	 */
	public double getBusinessSum1() {
		return BusinessSum1;
	}
	/**
	 * @return the saleManager
	 */
	public String getSaleManager() {
		return SaleManager;
	}
	/**
	 * @param saleManager the SaleManager to set
	 */
	public void setSaleManager(String saleManager) {
		SaleManager = saleManager;
	}
	/**
	 * @return the saleChannel
	 */
	public String getSaleChannel() {
		return SaleChannel;
	}
	/**
	 * @param saleChannel the SaleChannel to set
	 */
	public void setSaleChannel(String saleChannel) {
		SaleChannel = saleChannel;
	}
	public String getRateAdjType() {
		return RateAdjType;
	}
	public void setRateAdjType(String rateAdjType) {
		RateAdjType = rateAdjType;
	}
	public String getInputType() {
		return InputType;
	}
	public void setInputType(String inputType) {
		InputType = inputType;
	}
	public String getLocalYear() {
		return LocalYear;
	}
	public void setLocalYear(String localYear) {
		LocalYear = localYear;
	}
	public String getCERTPLACE() {
		return CERTPLACE;
	}
	public void setCERTPLACE(String cERTPLACE) {
		CERTPLACE = cERTPLACE;
	}
	public String getPaymentMode() {
		return PaymentMode;
	}
	public void setPaymentMode(String paymentMode) {
		PaymentMode = paymentMode;
	}
	public String getChannel() {
		return Channel;
	}
	public void setChannel(String channel) {
		Channel = channel;
	}
	public String getCurInputUser() {
		return CurInputUser;
	}
	public void setCurInputUser(String curInputUser) {
		CurInputUser = curInputUser;
	}
	public String getOwner() {
		return Owner;
	}
	public void setOwner(String owner) {
		Owner = owner;
	}

	public String getFamilyAddCode() {
		return FamilyAddCode;
	}

	public String getHouseArea() {
		return HouseArea;
	}

	public String getCorpArea() {
		return CorpArea;
	}

	public String getSaleChannelID() {
		return SaleChannelID;
	}

	public void setFamilyTelephone(String familyTelephone) {
		FamilyTelephone = familyTelephone;
	}

	public void setNoFamilyTelephone(String noFamilyTelephone) {
		NoFamilyTelephone = noFamilyTelephone;
	}

	public String getCertType() {
		return CertType;
	}

	public String getApplyPurpose() {
		return ApplyPurpose;
	}

	public String getPurposeType() {
		return PurposeType;
	}
}

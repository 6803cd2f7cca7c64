/*
 * Holds one channel loan application taken from an ESB message, for later reading through getters.
 * The init method fills most fields from the CompositeData by fixed keys, each passed through
 * DataConvert.toString; the number fields are read only when their key is present. Partway
 * through, init checks the barcode against table xyd_ydzy_pfk and throws if there is no row, then
 * looks up the operating org in sale_channel, then reads the payee array. Those lookups use
 * BarCodeNo and SaleTeamID, so they must stay after the lines that assign those fields. A few
 * fields are filled only through setters by the caller.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.dc.eai.data.Array;
import com.dc.eai.data.CompositeData;

/**
 * Mutable holder: init writes into this instance's fields and the getters read them back, so
 * getters return unfilled values until init has run.
 */
public class ChannelLoanCredit {

	private String CertType; 				//证件类型 个人客户基本信息
	private String CertID; 	         		//证件号码 个人客户基本信息
	private String CustomerName; 			//客户名称 个人客户基本信息
	private String MobileTelephone;        	//手机号码 个人客户基本信息
	private String FamilyTel;       		//固定电话 个人客户基本信息
	private String FamilyAdd;            	//家庭住址 个人客户基本信息
	private String WorkCorp;            	//工作单位 个人客户基本信息
	private String WorkAdd;         		//单位地址 个人客户基本信息
	private String WorkTel;         		//单位电话 个人客户基本信息
	private String EmployeeType;         	//员工类型 个人客户基本信息
	private String ChannelCode;             //渠道来源代码 渠道信息
	private String BarCodeNo;          		//条形码号 渠道信息
	private String BusinessKind;          	//业务品种 渠道信息
	private String BusinessType;         	//业务种类 渠道信息
	private String BusinessSubType;         //子业务种类 渠道信息
	private String LoanTerm;          		//贷款期限 渠道信息
	private String MainReturnType;          //主还款方式 渠道信息
	private String ReturnType;          	//还款方式 渠道信息
	private String PurposeType;          	//贷款用途类别 渠道信息
	private String Purpose;          		//贷款用途 渠道信息
	private String PaymentMode;          	//付款方式 渠道信息
	private String PayMentCardID;          	//付款帐号 渠道信息
	private String NewCustomerType;        	//新客户类型 渠道信息
	private String IsCustomerFlag;         	//是否主动提交 渠道信息
	private String SchemeNo;            	//方案编号 渠道信息
	private String SigningMode;          	//签约方式 渠道信息
	private String OperateUserID;          	//经办人工号 渠道信息
	private String SaleTeamID;          	//所属营业部名称 渠道信息
	private String InputChannel;          	//发起渠道 渠道信息
	private String InputUserID;          	//录入人代码 渠道信息
	private String IntroducerID;              //介绍人ID 渠道信息
	private String PingAnGuard;          	//是否办理平安人性化美好生活看护服务   渠道信息
	private String RateMode;          		//合同利率类型   渠道信息
	private String AdjustRateType;          //利率调整方式   渠道信息
	/**
	 * Stays 0.0 when the message has no MON_INCOME, so a missing income and a zero income look the
	 * same to readers.
	 */
	private double MonthIncome;          	//月收入  渠道信息
	/**
	 * Stays 0.0 when APPLY_LOAN_AMT is absent.
	 */
	private double BusinessSum;          	//申请金额  渠道信息
	//------------额外字段---------
	private String ApplySerialNo;
	/**
	 * Never written by init; only setFlowSerialNo fills it.
	 */
	private String FlowSerialNo;
	/**
	 * init fills this from the message key FAMILY_STATUS, not from the table query.
	 */
	private String HasLocalHouse;        	//是否有本地住房
	/**
	 * Copied, trimmed, from the Score column of the xyd_ydzy_pfk row that matches BarCodeNo.
	 */
	private String Score;                  	//评分
	/**
	 * Copied, trimmed, from the same xyd_ydzy_pfk row as Score.
	 */
	private String Birthday;               	//出生日期
	private String Sex;                    	//性别
	/**
	 * Not read from the message; only setDeductDate fills it.
	 */
	private String DeductDate;              //扣款日期
	/**
	 * Not read from the message; only setCustomerID fills it.
	 */
	private String CustomerID;              //客户号  扫描件约定客户号
	/**
	 * init sets this from sale_channel.BelongOrg for the row whose ChannelCode equals SaleTeamID;
	 * setOperateOrgID can overwrite it afterwards.
	 */
	private String OperateOrgID;          	//经办机构
	/**
	 * This and the next three payee fields come from PAYEE_ARRAY entries; they stay null when the
	 * array is absent or empty.
	 */
	private String GatheringBankName;           //收款开户行名称
	private String GatheringName;         //收款委托人
	private String GatheringCardID;           //收款委托人账号
	private String AccountInFlag;          //是否行内账户
	private String CorpArea;               //单位电话区号
	private String CorpExtension;          //单位电话分机号
	private String HouseArea;              //家庭电话区号
	private String Marriage;               //婚姻状况
	private String EduExperience;          //教育经历
	private String CustomerLocation;       //客户区域
	private String Department;             //所在部门
	private String WorkNature;             //单位性质
	private String Occupation;             //职业
	private String HeadShip;               //职务
	private String PosionLevel;            //职务级别
	private String WorkBeginDate;          //开始工作时间
	/**
	 * Filled from the message key RESIDENT.
	 */
	private String FamilyStatus;           //家庭状况
	private String SignCenter;             //签约中心代码
	private String SubapplyPurpose;        //子贷款用途
	/**
	 * Filled from COMPANY_SETUP_TERM and, unlike the fields read before it in init, not trimmed.
	 */
	private String IndustryAge;            //所在行业年限
	private String Remark;                 //备注
	private String ExSaleChannel;          //外部销售渠道
	private String CustomerColumnType;     //新老栏目区分类别
	private String UnitKind;          //单位类型
	private String FamilyName;          //第一亲属姓名
	private String FamilyRelationShip;          //第一与客户的关系
	private String Remark1;          //第一备注
	private String FamilyMobileTelePhone;          //第一移动电话
	private String CountryZone;          //第一国别区号
	private String Kinsfolk_Corp_Area;          //第一区号
	private String FamilyTelePhone;          //第一固定电话
	private String NoFamilyName;          //第二非亲属姓名
	private String NoFamilyRelationShip;          //第二与客户的关系
	private String Remark2;          //第二备注
	private String NoFamilyMobileTelePhone;          //第二移动电话
	private String TelZone;          //第二国别区号
	private String TelArea;          //第二区号
	private String NoFamilyTelePhone;          //第二固定电话
    private String ProjectNo;              //代收分期请款项目流水号
    private String ProjectName;            //代收分期请款项目名称
    private String ProjectCustomerName;    //代收分期分单客户名字
    private String ProjectCustomerNO;      //代收分期分单客户编号
    private String EnterCalMethod;      //录入计算方式
    /**
     * Stays 0.0 when ANNUAL_INCOME is absent.
     */
    private double CalInCome;      //年收入

	private String IndustryType;          //所在行业类型
	private String CONTACTER_NAME;          //联系人姓名
	private String CONTACTER_PHONE_NO;          //联系人电话号码
	private String FIN_DIR_EXPIRY_DATE;          //签发机关证件到期日
	private String CERTIFICATE_ORG;          //签发机关名称
	private String SELLER_NAME;          //车辆卖方姓名
	private String PARK_LOCAL;          //车辆停放地点
	
	private String DECFUR_COMPANY_NAME;          //房屋卖方姓名
	private String REPR_CLIENT_NAME;          //房屋售楼员姓名
	private String DECFUR_ESTATE_NAME;          //房屋楼盘名称
	/**
	 * Stays 0.0 when the message has no HOUSE_AREA.
	 */
	private double HOUSE_AREA;          //房屋套内面积
	private String FUR_ESTATE_NAME;          //房屋楼盘名称（装修部分）
	
	/**
	 * Stays 0.0 when the message has no HOUSE_SQUARE.
	 */
	private double HOUSE_SQUARE;          
	private String ESTATE_NAME;          
	private String MARRIAGE_CERTIFICATE_NO;          
	private String MEMBERSHIP_NAME;          
	private String HOSPITAL_NAME;          
	private String SCHOOL_NAME;          
	private String USAGE; 
	private String OWN_AREA_DESC;
	private String HOME_ADDRESS1;
	 	
	
	
	/**
	 * Reads every field from cd, then does the two database lookups through tran. It throws when
	 * the barcode has no xyd_ydzy_pfk row, and any fields already assigned by then stay on the
	 * object.
	 */
	public void init(CompositeData cd,Transaction tran) throws Exception{		
		// The string fields from here through SubapplyPurpose are trimmed after conversion; the
		// ones read later in init keep any surrounding spaces.
		this.CertType = DataConvert.toString((String)ESBInstance.getValue(cd, "GLOBAL_TYPE")).trim();
		this.CertID = DataConvert.toString((String)ESBInstance.getValue(cd, "GLOBAL_ID")).trim();
		this.CustomerName = DataConvert.toString((String)ESBInstance.getValue(cd, "CLIENT_NAME")).trim();
		this.MobileTelephone = DataConvert.toString((String)ESBInstance.getValue(cd, "MOBILE")).trim();
		this.FamilyTel = DataConvert.toString((String)ESBInstance.getValue(cd, "HOME_PHONE")).trim();
		this.FamilyAdd = DataConvert.toString((String)ESBInstance.getValue(cd, "HOME_ADDRESS")).trim();
		this.WorkCorp = DataConvert.toString((String)ESBInstance.getValue(cd, "COMPANY_NAME")).trim();
		this.WorkAdd = DataConvert.toString((String)ESBInstance.getValue(cd, "COMPANY_ADDRESS")).trim();
		this.WorkTel = DataConvert.toString((String)ESBInstance.getValue(cd, "COMPANY_PHONE_NO")).trim();
	    // The cast from the returned Object unboxes a Double, so a value of another type here
	    // raises ClassCastException; getValue is called twice for the same key.
	    if (ESBInstance.getValue(cd, "MON_INCOME") != null)
	    	this.MonthIncome = (double)ESBInstance.getValue(cd, "MON_INCOME");

		// Filled from the message key TYPE.
		this.EmployeeType = DataConvert.toString((String)ESBInstance.getValue(cd, "TYPE")).trim();
		this.ChannelCode = DataConvert.toString((String)ESBInstance.getValue(cd, "CHANNEL_CODE")).trim();
		// Filled from IMAGE_NO; this value is the key of the admission check query further down.
		this.BarCodeNo = DataConvert.toString((String)ESBInstance.getValue(cd, "IMAGE_NO")).trim();
		this.BusinessKind = DataConvert.toString((String)ESBInstance.getValue(cd, "BUSS_OWNER")).trim();
		this.BusinessType = DataConvert.toString((String)ESBInstance.getValue(cd, "BUSS_TYPE")).trim();
		this.BusinessSubType = DataConvert.toString((String)ESBInstance.getValue(cd, "SUB_BUSS_TYPE")).trim();
	    // Same null check and Double unboxing as MON_INCOME.
	    if (ESBInstance.getValue(cd, "APPLY_LOAN_AMT") != null)
	    this.BusinessSum = (double)ESBInstance.getValue(cd, "APPLY_LOAN_AMT");
		this.LoanTerm = DataConvert.toString((String)ESBInstance.getValue(cd, "LOAN_TERM")).trim();
		this.MainReturnType = DataConvert.toString((String)ESBInstance.getValue(cd, "MAIN_REPAY_TYPE")).trim();
		this.ReturnType = DataConvert.toString((String)ESBInstance.getValue(cd, "SUB_REPAY_TYPE")).trim();
		this.PurposeType = DataConvert.toString((String)ESBInstance.getValue(cd, "LOAN_PURPUSE_CODE")).trim();
		this.Purpose = DataConvert.toString((String)ESBInstance.getValue(cd, "LOAN_USAGE")).trim();
		this.PaymentMode = DataConvert.toString((String)ESBInstance.getValue(cd, "PAY_MODE")).trim();
		this.PayMentCardID = DataConvert.toString((String)ESBInstance.getValue(cd, "REPAY_ACCT_NO")).trim();
		this.NewCustomerType = DataConvert.toString((String)ESBInstance.getValue(cd, "CLIENT_TYPE")).trim();
		this.IsCustomerFlag = DataConvert.toString((String)ESBInstance.getValue(cd, "FLAG")).trim();
		// Filled from the message key CLIENT_TYPE1.
		this.SchemeNo = DataConvert.toString((String)ESBInstance.getValue(cd, "CLIENT_TYPE1")).trim();
		this.SigningMode = DataConvert.toString((String)ESBInstance.getValue(cd, "APPLY_TYPE")).trim();
		this.OperateUserID = DataConvert.toString((String)ESBInstance.getValue(cd, "SALES_PERSON_NO")).trim();
		// Filled from SALE_CHANNEL_CODE; this value is the key of the sale_channel lookup further
		// down.
		this.SaleTeamID = DataConvert.toString((String)ESBInstance.getValue(cd, "SALE_CHANNEL_CODE")).trim();
		// Filled from the key RECOMMENDER_NAME.
		this.IntroducerID = DataConvert.toString((String)ESBInstance.getValue(cd, "RECOMMENDER_NAME")).trim();		
		this.InputChannel = DataConvert.toString((String)ESBInstance.getValue(cd, "CHANNEL_TYPE")).trim();
		this.InputUserID = DataConvert.toString((String)ESBInstance.getValue(cd, "OPERATOR_CODE")).trim();
		this.PingAnGuard = DataConvert.toString((String)ESBInstance.getValue(cd, "IS_APPLY_PA_WATCH")).trim();
		this.RateMode = DataConvert.toString((String)ESBInstance.getValue(cd, "MODE")).trim();
		this.AdjustRateType = DataConvert.toString((String)ESBInstance.getValue(cd, "INT_ADJUST_MODE")).trim();

		this.Sex = DataConvert.toString((String)ESBInstance.getValue(cd, "SEX")).trim();
		this.CorpArea = DataConvert.toString((String)ESBInstance.getValue(cd, "COMPANY_PHONE_AREA_NO")).trim();
		this.CorpExtension = DataConvert.toString((String)ESBInstance.getValue(cd, "COMPANY_EXTENSION_NO")).trim();
		this.HouseArea = DataConvert.toString((String)ESBInstance.getValue(cd, "HOME_PHONE_AREA_NO")).trim();
		this.Marriage = DataConvert.toString((String)ESBInstance.getValue(cd, "MARITAL_STATUS")).trim();
		this.EduExperience = DataConvert.toString((String)ESBInstance.getValue(cd, "EDUCATION")).trim();
		this.CustomerLocation = DataConvert.toString((String)ESBInstance.getValue(cd, "ADDRESS_SOURCE")).trim();
		this.Department = DataConvert.toString((String)ESBInstance.getValue(cd, "DEPT_NAME")).trim();
		this.WorkNature = DataConvert.toString((String)ESBInstance.getValue(cd, "UNIT_CODE")).trim();
		this.Occupation = DataConvert.toString((String)ESBInstance.getValue(cd, "OCCUPATION_CODE")).trim();
		this.HeadShip = DataConvert.toString((String)ESBInstance.getValue(cd, "POSITION_NAME")).trim();
		this.PosionLevel = DataConvert.toString((String)ESBInstance.getValue(cd, "POSITION_TYPE")).trim();
		// Filled from the message key CLIENT_JOBYEARS.
		this.WorkBeginDate = DataConvert.toString((String)ESBInstance.getValue(cd, "CLIENT_JOBYEARS")).trim();
		this.FamilyStatus = DataConvert.toString((String)ESBInstance.getValue(cd, "RESIDENT")).trim();
		// HasLocalHouse is set here from FAMILY_STATUS; the table query below leaves it as is.
		this.HasLocalHouse = DataConvert.toString((String)ESBInstance.getValue(cd, "FAMILY_STATUS")).trim();
		this.SignCenter = DataConvert.toString((String)ESBInstance.getValue(cd, "CONTRACT_CENTER_CODE")).trim();
		this.SubapplyPurpose = DataConvert.toString((String)ESBInstance.getValue(cd, "SUB_LOAN_PURPUSE_CODE")).trim();
		// From here on the converted values are not trimmed.
		this.IndustryAge = DataConvert.toString((String)ESBInstance.getValue(cd, "COMPANY_SETUP_TERM"));
		this.Remark = DataConvert.toString((String)ESBInstance.getValue(cd, "REMARK"));
		this.ExSaleChannel = DataConvert.toString((String)ESBInstance.getValue(cd, "PARTNER_NO"));
		this.CustomerColumnType = DataConvert.toString((String)ESBInstance.getValue(cd, "TYPE1"));
		this.UnitKind = DataConvert.toString((String)ESBInstance.getValue(cd, "UNITKIND"));

		this.IndustryType= DataConvert.toString((String)ESBInstance.getValue(cd, "INDUSTRY_TYPE"));
		this.FamilyName= DataConvert.toString((String)ESBInstance.getValue(cd, "FAMILY_NAME"));
		this.FamilyRelationShip= DataConvert.toString((String)ESBInstance.getValue(cd, "FAMILY_RELATIONSHIP"));
		this.Remark1= DataConvert.toString((String)ESBInstance.getValue(cd, "REMARK1"));
		this.FamilyMobileTelePhone= DataConvert.toString((String)ESBInstance.getValue(cd, "FAMILY_MOBILE"));
		this.CountryZone= DataConvert.toString((String)ESBInstance.getValue(cd, "COUNTRY1"));
		this.Kinsfolk_Corp_Area= DataConvert.toString((String)ESBInstance.getValue(cd, "AREA_NO1"));
		this.FamilyTelePhone= DataConvert.toString((String)ESBInstance.getValue(cd, "PHONE_NO1"));
		this.NoFamilyName= DataConvert.toString((String)ESBInstance.getValue(cd, "NO_FAMILY_NAME"));
		this.NoFamilyRelationShip= DataConvert.toString((String)ESBInstance.getValue(cd, "NO_FAMILY_RELATIONSHIP"));
		this.Remark2= DataConvert.toString((String)ESBInstance.getValue(cd, "REMARK2"));
		this.NoFamilyMobileTelePhone= DataConvert.toString((String)ESBInstance.getValue(cd, "NO_FAMILY_MOBILE"));
		this.TelZone= DataConvert.toString((String)ESBInstance.getValue(cd, "COUNTRY2"));
		this.TelArea= DataConvert.toString((String)ESBInstance.getValue(cd, "AREA_NO2"));
		this.NoFamilyTelePhone= DataConvert.toString((String)ESBInstance.getValue(cd, "PHONE_NO2"));
		
		this.ProjectNo= DataConvert.toString((String)ESBInstance.getValue(cd, "PROJECT_NO"));
		this.ProjectName= DataConvert.toString((String)ESBInstance.getValue(cd, "PROJECT_NAME"));
		this.ProjectCustomerName= DataConvert.toString((String)ESBInstance.getValue(cd, "COUNTER_CLIENT_NAME"));
		this.ProjectCustomerNO= DataConvert.toString((String)ESBInstance.getValue(cd, "CLIENT_NO"));
		this.EnterCalMethod= DataConvert.toString((String)ESBInstance.getValue(cd, "CAL_MODE"));
	    // Same null check and Double unboxing as MON_INCOME.
	    if (ESBInstance.getValue(cd, "ANNUAL_INCOME") != null)
	    	this.CalInCome = (double)ESBInstance.getValue(cd, "ANNUAL_INCOME");
		   
	    //条码须已通过准入校验，同时取评分和出生日期
		boolean Flag = true;
		// The barcode is put into the SQL text with each single quote doubled, so a value such as
		// A'1 is sent as 'A''1' and stays one literal.
		ASResultSet rs = tran.getASResultSet("select HasLocalHouse,Score,Birthday from xyd_ydzy_pfk where BarCodeNo = '"+this.BarCodeNo.replace("'", "''")+"'");
		// Only the first matching row is read; any further rows are ignored.
		if (rs.next()){
			Flag = false;
			this.Score = DataConvert.toString(rs.getString("Score")).trim();
			this.Birthday = DataConvert.toString(rs.getString("Birthday")).trim();
		}
		// The statement is closed before the check below, so the path that throws has also
		// released it.
		rs.getStatement().close();
		// Flag is still true only when no row matched, and then the exception ends init before the
		// org lookup and payee reading.
		if (Flag){throw new Exception("该条码未通过准入校验");}
	
	    //经办机构取销售渠道的所属机构
		this.OperateOrgID =  DataConvert.toString(tran.getString("select BelongOrg from sale_channel where ChannelCode = '"+this.SaleTeamID.replace("'", "''")+"'"));
		
		//收款账户信息
		Array array = (Array) ESBInstance.getValue(cd, "PAYEE_ARRAY");
		// Holds the current payee entry and is reused on each pass.
		CompositeData cd_1 = null;
		// The null test is part of the loop condition, so a missing PAYEE_ARRAY gives zero passes
		// instead of failing on size().
		for (int n = 0; (array != null) && (n < array.size()); n++) {
			// Each pass overwrites all four payee fields, so with two entries only the second, the
			// last one, is kept.
			cd_1 = array.getStruct(n);
			this.GatheringBankName = DataConvert.toString((String) ESBInstance.getValue(cd_1, "PAYEE_BRANCH_NAME"));
			this.GatheringName = DataConvert.toString((String) ESBInstance.getValue(cd_1, "PAYEE_ACCT_NAME"));
			this.GatheringCardID = DataConvert.toString((String) ESBInstance.getValue(cd_1, "PAYEE_ACCT_NO"));
			this.AccountInFlag = DataConvert.toString((String) ESBInstance.getValue(cd_1, "OWN_BRANCH_FLAG"));			
		}
		// Contact and issuing-authority fields are copied without trimming.
		this.CONTACTER_NAME = DataConvert.toString((String)ESBInstance.getValue(cd, "CONTACTER_NAME"));
		this.CONTACTER_PHONE_NO = DataConvert.toString((String)ESBInstance.getValue(cd, "CONTACTER_PHONE_NO"));
		this.FIN_DIR_EXPIRY_DATE = DataConvert.toString((String)ESBInstance.getValue(cd, "FIN_DIR_EXPIRY_DATE"));
		this.CERTIFICATE_ORG = DataConvert.toString((String)ESBInstance.getValue(cd, "CERTIFICATE_ORG"));
		
		this.OWN_AREA_DESC = DataConvert.toString((String)ESBInstance.getValue(cd, "OWN_AREA_DESC"));	
		this.HOME_ADDRESS1 = DataConvert.toString((String)ESBInstance.getValue(cd, "HOME_ADDRESS1"));
		this.SELLER_NAME = DataConvert.toString((String)ESBInstance.getValue(cd, "SELLER_NAME"));	
		this.PARK_LOCAL = DataConvert.toString((String)ESBInstance.getValue(cd, "PARK_LOCAL"));	
		this.DECFUR_COMPANY_NAME = DataConvert.toString((String)ESBInstance.getValue(cd, "DECFUR_COMPANY_NAME"));	
		this.REPR_CLIENT_NAME = DataConvert.toString((String)ESBInstance.getValue(cd, "REPR_CLIENT_NAME"));	
		this.DECFUR_ESTATE_NAME = DataConvert.toString((String)ESBInstance.getValue(cd, "DECFUR_ESTATE_NAME"));	
		// Same null check and Double unboxing as MON_INCOME.
		if (ESBInstance.getValue(cd, "HOUSE_AREA") != null)
			this.HOUSE_AREA = (double)ESBInstance.getValue(cd, "HOUSE_AREA");
		
		this.FUR_ESTATE_NAME = DataConvert.toString((String)ESBInstance.getValue(cd, "FUR_ESTATE_NAME"));
		
		// Same null check and Double unboxing as HOUSE_AREA.
		if (ESBInstance.getValue(cd, "HOUSE_SQUARE") != null)
			this.HOUSE_SQUARE = (double)ESBInstance.getValue(cd, "HOUSE_SQUARE");
		
		this.ESTATE_NAME = DataConvert.toString((String)ESBInstance.getValue(cd, "ESTATE_NAME"));
		this.MARRIAGE_CERTIFICATE_NO = DataConvert.toString((String)ESBInstance.getValue(cd, "MARRIAGE_CERTIFICATE_NO"));
		this.MEMBERSHIP_NAME = DataConvert.toString((String)ESBInstance.getValue(cd, "MEMBERSHIP_NAME"));
		this.HOSPITAL_NAME = DataConvert.toString((String)ESBInstance.getValue(cd, "HOSPITAL_NAME"));
		this.SCHOOL_NAME = DataConvert.toString((String)ESBInstance.getValue(cd, "SCHOOL_NAME"));
		this.USAGE = DataConvert.toString((String)ESBInstance.getValue(cd, "USAGE"));




	    
	}

	
	public String getCertType() {
		return CertType;
	}

	public String getCertID() {
		return CertID;
	}

	public String getCustomerName() {
		return CustomerName;
	}

	public String getMobileTelephone() {
		return MobileTelephone;
	}

	public String getFamilyTel() {
		return FamilyTel;
	}

	public String getFamilyAdd() {
		return FamilyAdd;
	}

	public String getWorkCorp() {
		return WorkCorp;
	}

	public String getWorkAdd() {
		return WorkAdd;
	}

	public String getWorkTel() {
		return WorkTel;
	}

	public String getEmployeeType() {
		return EmployeeType;
	}

	public String getChannelCode() {
		return ChannelCode;
	}

	public String getBarCodeNo() {
		return BarCodeNo;
	}

	public String getBusinessKind() {
		return BusinessKind;
	}

	public String getBusinessType() {
		return BusinessType;
	}

	public String getBusinessSubType() {
		return BusinessSubType;
	}

	public String getLoanTerm() {
		return LoanTerm;
	}

	public String getMainReturnType() {
		return MainReturnType;
	}

	public String getReturnType() {
		return ReturnType;
	}

	public String getPurposeType() {
		return PurposeType;
	}

	public String getPurpose() {
		return Purpose;
	}

	public String getPaymentMode() {
		return PaymentMode;
	}

	public String getPayMentCardID() {
		return PayMentCardID;
	}

	public String getNewCustomerType() {
		return NewCustomerType;
	}

	public String getIsCustomerFlag() {
		return IsCustomerFlag;
	}

	/**
	 * Returns the value init read from CLIENT_TYPE1.
	 */
	public String getSchemeNo() {
		return SchemeNo;
	}

	public String getSigningMode() {
		return SigningMode;
	}

	public String getOperateUserID() {
		return OperateUserID;
	}

	public String getSaleTeamID() {
		return SaleTeamID;
	}

	public String getInputChannel() {
		return InputChannel;
	}

	public String getInputUserID() {
		return InputUserID;
	}

	/**
	 * Returns the value init read from RECOMMENDER_NAME.
	 */
	public String getIntroducerID() {
		return IntroducerID;
	}

	public String getPingAnGuard() {
		return PingAnGuard;
	}

	public String getRateMode() {
		return RateMode;
	}

	public String getAdjustRateType() {
		return AdjustRateType;
	}

	/**
	 * Returns 0.0 both for a missing MON_INCOME and for a real zero.
	 */
	public double getMonthIncome() {
		return MonthIncome;
	}

	/**
	 * Returns 0.0 when APPLY_LOAN_AMT was missing.
	 */
	public double getBusinessSum() {
		return BusinessSum;
	}

	public String getApplySerialNo() {
		return ApplySerialNo;
	}

	public void setApplySerialNo(String applySerialNo) {
		ApplySerialNo = applySerialNo;
	}

	public String getFlowSerialNo() {
		return FlowSerialNo;
	}

	public void setFlowSerialNo(String flowSerialNo) {
		FlowSerialNo = flowSerialNo;
	}

	/**
	 * Returns the value read from FAMILY_STATUS.
	 */
	public String getHasLocalHouse() {
		return HasLocalHouse;
	}

	/**
	 * Set only when the barcode check found a row; init throws otherwise.
	 */
	public String getScore() {
		return Score;
	}

	public String getBirthday() {
		return Birthday;
	}

	public String getSex() {
		return Sex;
	}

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
	 * Returns the sale_channel lookup result unless setOperateOrgID has replaced it.
	 */
	public String getOperateOrgID() {
		return OperateOrgID;
	}

	public void setOperateOrgID(String operateOrgID) {
		OperateOrgID = operateOrgID;
	}


	/**
	 * Comes from the last PAYEE_ARRAY entry; null when there were none.
	 */
	public String getGatheringBankName() {
		return GatheringBankName;
	}

	public String getGatheringName() {
		return GatheringName;
	}

	public String getGatheringCardID() {
		return GatheringCardID;
	}

	public String getAccountInFlag() {
		return AccountInFlag;
	}

	public String getCorpArea() {
		return CorpArea;
	}

	public String getCorpExtension() {
		return CorpExtension;
	}

	public String getHouseArea() {
		return HouseArea;
	}

	public String getMarriage() {
		return Marriage;
	}

	public String getEduExperience() {
		return EduExperience;
	}

	public String getCustomerLocation() {
		return CustomerLocation;
	}

	public String getDepartment() {
		return Department;
	}

	public String getWorkNature() {
		return WorkNature;
	}

	public String getOccupation() {
		return Occupation;
	}

	public String getHeadShip() {
		return HeadShip;
	}

	public String getPosionLevel() {
		return PosionLevel;
	}

	public String getWorkBeginDate() {
		return WorkBeginDate;
	}

	/**
	 * Returns the value read from RESIDENT.
	 */
	public String getFamilyStatus() {
		return FamilyStatus;
	}

	public String getSignCenter() {
		return SignCenter;
	}

	public String getSubapplyPurpose() {
		return SubapplyPurpose;
	}

	public String getIndustryAge() {
		return IndustryAge;
	}

	public String getRemark() {
		return Remark;
	}

	public String getExSaleChannel() {
		return ExSaleChannel;
	}

	public String getCustomerColumnType() {
		return CustomerColumnType;
	}

	public String getFamilyName() {
		return FamilyName;
	}

	public String getFamilyRelationShip() {
		return FamilyRelationShip;
	}

	/**
	 * Returns Remark1, read from REMARK1.
	 */
	public String getRemarkFirst() {
		return Remark1;
	}

	public String getFamilyMobileTelePhone() {
		return FamilyMobileTelePhone;
	}

	public String getCountryZone() {
		return CountryZone;
	}

	/**
	 * Returns Kinsfolk_Corp_Area, which init read from AREA_NO1.
	 */
	public String getTelePhoneArea() {
		return Kinsfolk_Corp_Area;
	}

	public String getFamilyTelePhone() {
		return FamilyTelePhone;
	}

	public String getNoFamilyName() {
		return NoFamilyName;
	}

	public String getNoFamilyRelationShip() {
		return NoFamilyRelationShip;
	}

	/**
	 * Returns Remark2, read from REMARK2.
	 */
	public String getRemarkSecond() {
		return Remark2;
	}

	public String getNoFamilyMobileTelePhone() {
		return NoFamilyMobileTelePhone;
	}

	/**
	 * Returns the value read from COUNTRY2.
	 */
	public String getTelZone() {
		return TelZone;
	}

	/**
	 * Returns the value read from AREA_NO2.
	 */
	public String getTelArea() {
		return TelArea;
	}

	public String getNoFamilyTelePhone() {
		return NoFamilyTelePhone;
	}


	public String getUnitKind() {
		return UnitKind;
	}
	
	public String getProjectNo() {
		return ProjectNo;
	}


	public String getProjectName() {
		return ProjectName;
	}



	public String getProjectCustomerName() {
		return ProjectCustomerName;
	}



	public String getProjectCustomerNO() {
		return ProjectCustomerNO;
	}



	public String getEnterCalMethod() {
		return EnterCalMethod;
	}



	/**
	 * Returns 0.0 when ANNUAL_INCOME was missing.
	 */
	public double getCalInCome() {
		return CalInCome;
	}


	public String getIndustryType() {
		return IndustryType;
	}


	public String getCONTACTER_NAME() {
		return CONTACTER_NAME;
	}


	public String getCONTACTER_PHONE_NO() {
		return CONTACTER_PHONE_NO;
	}


	public String getFIN_DIR_EXPIRY_DATE() {
		return FIN_DIR_EXPIRY_DATE;
	}


	public String getCERTIFICATE_ORG() {
		return CERTIFICATE_ORG;
	}


	public String getSELLER_NAME() {
		return SELLER_NAME;
	}


	public String getPARK_LOCAL() {
		return PARK_LOCAL;
	}


	public String getDECFUR_COMPANY_NAME() {
		return DECFUR_COMPANY_NAME;
	}


	public String getREPR_CLIENT_NAME() {
		return REPR_CLIENT_NAME;
	}


	public String getDECFUR_ESTATE_NAME() {
		return DECFUR_ESTATE_NAME;
	}


	/**
	 * Returns 0.0 when HOUSE_AREA was missing.
	 */
	public double getHOUSE_AREA() {
		return HOUSE_AREA;
	}


	public String getFUR_ESTATE_NAME() {
		return FUR_ESTATE_NAME;
	}


	/**
	 * Returns 0.0 when HOUSE_SQUARE was missing.
	 */
	public double getHOUSE_SQUARE() {
		return HOUSE_SQUARE;
	}


	public String getESTATE_NAME() {
		return ESTATE_NAME;
	}


	public String getMARRIAGE_CERTIFICATE_NO() {
		return MARRIAGE_CERTIFICATE_NO;
	}


	public String getMEMBERSHIP_NAME() {
		return MEMBERSHIP_NAME;
	}


	public String getHOSPITAL_NAME() {
		return HOSPITAL_NAME;
	}


	public String getSCHOOL_NAME() {
		return SCHOOL_NAME;
	}


	public String getUSAGE() {
		return USAGE;
	}


	public String getOWN_AREA_DESC() {
		return OWN_AREA_DESC;
	}


	/**
	 * Returns the untrimmed HOME_ADDRESS1 value, separate from FamilyAdd, which init reads from
	 * HOME_ADDRESS.
	 */
	public String getHOME_ADDRESS1() {
		return HOME_ADDRESS1;
	}


}

/*
 * Takes a channel loan application message, checks it field by field against required-field rules,
 * code-library items and database lookups, then writes the customer, application, contact,
 * loan-purpose and workflow rows and puts the result into the ESB reply. execute first reads a
 * busy flag from PLOAN_SETUP. dealCancelFinacingAccount fills a ChannelLoanCredit from the message
 * and runs the checks in a fixed order. The first check that fails throws, and its message becomes
 * RET_MSG with status F. After the checks pass, auto-commit is turned off so that the private
 * insert and update helpers, which all use biz2Transaction.conn, are committed or rolled back
 * together. A MissionControlUtil trading record for the bar code is then marked S or F.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.account.sysconfig.BusinessTypeConfig;
import com.velvora.account.util.DateTools;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.impl.bank.bizlets.GetFlowPool;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.ESBTransaction;
import com.velvora.impl.szpab.esb.MissionControlUtil;
import com.velvora.impl.szpab.interfaces.IExecuteUnit;
import com.dc.eai.data.CompositeData;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * 接口类：
 * 	渠道业务申请递交
 */
public class ChannelLoanCreditApply implements IExecuteUnit{
	
	/**
	 * Entry point. When the login column of PLOAN_SETUP is "1", the request is refused with status
	 * F and code 1111 and the message is never parsed. Otherwise all checking and persistence
	 * happens in dealCancelFinacingAccount.
	 */
	@Override
	public CompositeData execute(CompositeData applyJavaDataIn, ESBTransaction transaction, Transaction biz2Transaction) throws Exception{
		// Only the first column of the first row is read. Any value other than "1", including
		// empty, lets the application go ahead.
		String state=DataConvert.toString(biz2Transaction.getString("select login from ploan_setup"));
		CompositeData applyHost=new CompositeData();
		if("1".equals(state)){
			//个贷系统繁忙，无法接收交易
			esbTransactionPut(transaction, "个贷系统繁忙", "F", "1111", new ChannelLoanCredit());
		}else {		
			dealCancelFinacingAccount(applyJavaDataIn, transaction, biz2Transaction);//交易判断处理中心
		}
		// The reply is built from the values that esbTransactionPut placed in
		// transaction.constantsList, read through the same connection.
		return transaction.getResponseCompositeData(null, biz2Transaction.conn);//向后续交易上返回数据
	}

	/**
	 * 申请报文对外返回赋值
	 * @param transaction
	 */
	public void esbTransactionPut(ESBTransaction transaction, String retMsg, String retStatus, String retCode,
			ChannelLoanCredit credit) {

		// Writes the five reply fields. The serial number and customer ID come from credit, so on
		// an early failure they hold whatever credit contained at that moment.
		transaction.constantsList.put("RET_MSG", retMsg);
		transaction.constantsList.put("RET_STATUS", retStatus);
		transaction.constantsList.put("RET_CODE", retCode);
		transaction.constantsList.put("APPLY_SEQ_NO", credit.getApplySerialNo());
		transaction.constantsList.put("CLIENT_NO", credit.getCustomerID());	
	}


	/**
	 * 	处理解析报文
	 */
	public void dealCancelFinacingAccount(CompositeData applyJavaDataIn, ESBTransaction transaction, Transaction biz2Transaction) throws Exception {

		// Checks run in this order: mandatory fields, product-specific fields, channel and
		// bar-code uniqueness, code-library lookups, amount-dependent purpose details, then
		// manager, product configuration and shop-circle quota. Serial numbers are taken and rows
		// written only after every check passes.
		ChannelLoanCredit credit = new ChannelLoanCredit();
		MissionControlUtil  util = new MissionControlUtil();
		// Set before init. The same deduction date is later used for the manager validity check,
		// as the InputDate of new rows and as the bar-code update date.
		credit.setDeductDate(biz2Transaction.getString("SELECT CURDEDUCTDATE FROM PLOAN_SETUP"));//获取当前系统日期
		credit.init(applyJavaDataIn, biz2Transaction);// 将报文参数初始化
		// Read outside the try block. It is only used as both sequence numbers on the trading
		// record.
		String BIZ_SEQ_NO = DataConvert.toString((String) ESBInstance.getValue(applyJavaDataIn, "BIZ_SEQ_NO"));//获取业务流水号
		try {
			// Each required-field check compares with the empty string, so it rejects empty
			// strings. A null value is not caught by "".equals.
			if("".equals(credit.getChannelCode())){
				throw new Exception("【申请信息】营销渠道类型不能为空");
			}
			if ("".equals(credit.getCertType())) {
				throw new Exception("【客户信息】主借款人证件类型不能为空");
			}
			if ("".equals(credit.getCertID())) {
				throw new Exception("【客户信息】主借款人证件号码不能为空");
			}
			if ("".equals(credit.getCustomerName())) {
				throw new Exception("【客户信息】主借款人名称不能为空");
			}
			if ("".equals(credit.getBarCodeNo())) {
				throw new Exception("【申请信息】影像条形码不能为空");
			}
			if ("".equals(credit.getBusinessKind())) {
				throw new Exception("【申请信息】业务所属不能为空");
			}
			if ("".equals(credit.getBusinessType())) {
				throw new Exception("【申请信息】业务类型不能为空");
			}
			// The amount must be strictly positive, so zero or a negative amount fails here,
			// before any database lookup.
			if (credit.getBusinessSum() <= 0) {
				throw new Exception("【申请信息】申请金额必须大于零");
			}
			if ("".equals(credit.getLoanTerm())) {
				throw new Exception("【申请信息】贷款期限不能为空");
			}
			if ("".equals(credit.getMainReturnType())) {
				throw new Exception("【申请信息】主还款方式不能为空");
			}
			if ("".equals(credit.getPurpose())) {
				throw new Exception("【申请信息】贷款用途不能为空");
			}
			if ("".equals(credit.getPurposeType())) {
				throw new Exception("【申请信息】贷款用途性质不能为空");
			}
			if ("".equals(credit.getPaymentMode())) {
				throw new Exception("【申请信息】支付方式不能为空");
			}
			if ("".equals(credit.getOperateUserID())) {
				throw new Exception("【申请信息】营销人员编号不能为空");
			}
			if ("".equals(credit.getSaleTeamID())) {
				throw new Exception("【申请信息】营销单位编号不能为空");
			}
			if ("".equals(credit.getInputChannel())) {
				throw new Exception("【申请信息】渠道代码不能为空");
			}
			if ("".equals(credit.getRateMode())) {
				throw new Exception("【申请信息】利率模式不能为空");
			}

			// Sex is mandatory for every business type because it is also one of the four keys
			// checkCustomerExist uses to find an existing customer.
			if ("".equals(credit.getSex())) {
				throw new Exception("【客户信息】主借款人性别不能为空");
			}
			// 业务类型为1140100时的指标判断
			if ("1140100".equals(credit.getBusinessType())) {

				// This block applies only to business type 1140100. That type also needs
				// education, marriage, household, job, residence, HR contact, certificate expiry
				// and area codes.
				if ("".equals(credit.getEduExperience())) {
					throw new Exception("【客户信息】主借款人教育程度不能为空");
				}

				if ("".equals(credit.getMarriage())) {
					throw new Exception("【客户信息】主借款人婚姻状况不能为空");
				}

				if ("".equals(credit.getCustomerLocation())) {
					throw new Exception("【客户信息】主借款人户籍所在地不能为空");
				}
				if ("".equals(credit.getDepartment())) {
					throw new Exception("【客户信息】主借款人所在部门不能为空");
				}
				if ("".equals(credit.getWorkNature())) {
					throw new Exception("【客户信息】主借款人单位性质不能为空");
				}
				if ("".equals(credit.getOccupation())) {
					throw new Exception("【客户信息】主借款人职业名称不能为空");
				}
				if ("".equals(credit.getHeadShip())) {
					throw new Exception("【客户信息】主借款人职务名称不能为空");
				}
				if ("".equals(credit.getPosionLevel())) {
					throw new Exception("【客户信息】主借款人职务类型不能为空");
				}
				if ("".equals(credit.getWorkBeginDate())) {
					throw new Exception("【客户信息】主借款人现工作单位年限不能为空");
				}

				if ("".equals(credit.getFamilyStatus())) {
					throw new Exception("【客户信息】主借款人居住状况不能为空");
				}

				// 自雇人士须填写企业成立年限
				if ("010".equals(credit.getEmployeeType())) {
					// Enterprise age is demanded only for employee type 010, and only inside the
					// 1140100 branch. Other business types skip this check even for type 010.
					if ("".equals(credit.getIndustryAge())) {
						throw new Exception("【客户信息】自雇人士企业成立年限不能为空");
					}
				}

				if ("".equals(credit.getSubapplyPurpose())) {
					throw new Exception("【申请信息】贷款用途子类不能为空");
				}

				if ("".equals(credit.getCONTACTER_NAME())) {
					throw new Exception("【客户信息】人事部联系人姓名不能为空");
				}
				if ("".equals(credit.getCONTACTER_PHONE_NO())) {
					throw new Exception("【客户信息】人事部联系电话不能为空");
				}
				if ("".equals(credit.getFIN_DIR_EXPIRY_DATE())) {
					throw new Exception("【客户信息】证件到期日不能为空");
				}
				if ("".equals(credit.getCERTIFICATE_ORG())) {
					throw new Exception("【客户信息】发证机关所在地不能为空");
				}
				if ("".equals(credit.getOWN_AREA_DESC())) {
					throw new Exception("【客户信息】所属区域描述不能为空");
				}
				if ("".equals(credit.getHOME_ADDRESS1())) {
					throw new Exception("【客户信息】住宅地址1不能为空");
				}
			}
			// This check and the birthday check apply to every business type, after the
			// 1140100-only block.
			if ("".equals(credit.getHasLocalHouse())) {
				throw new Exception("【客户信息】主借款人家庭有无本地房产不能为空");
			}
			if ("".equals(credit.getBirthday())) {
				throw new Exception("【客户信息】主借款人出生日期不能为空");
			}
			// 业务类型为[贷贷平安]（1140130）时的特殊校验
			if("1140130".equals(credit.getBusinessType())){
				// For 1140130 the shop-circle number, name, annual operating income and income
				// estimation method are all required. An annual income of exactly 0 is rejected
				// here.
				if("".equals(credit.getProjectNo())){
					throw new Exception("贷贷平安，商圈号为必输项");
				}
				if("".equals(credit.getProjectName())){
					throw new Exception("贷贷平安，商圈名称为必输项");
				}
				if(credit.getCalInCome()==0){
					throw new Exception("贷贷平安，年经营收入为必输项");
				}
				if("".equals(credit.getEnterCalMethod())){
					throw new Exception("贷贷平安，收入估算方式为必输项");
				}
			}
			
			//营销渠道类型为中介、开发商、信保小消时必输外部营销渠道
			if(("03".equals(credit.getChannelCode())||"04".equals(credit.getChannelCode())||"06".equals(credit.getChannelCode()))&&"".equals(credit.getExSaleChannel())){
				// The external channel is required only for channel codes 03, 04 and 06. For other
				// codes it is optional, but when present it is still verified below.
				throw new Exception("【申请信息】渠道类型为中介、开发商、信保小消时，外部渠道类型必须填写");
			}
			
			// The external channel is checked only when one was supplied, whatever the channel
			// code.
			if(!"".equals(credit.getExSaleChannel())){
				// The channel is valid only if an InUsed '1' row matches both type and code, and
				// the deduction date is strictly before StopBeginDate or strictly after
				// StopEndDate, or both bounds are null. A date equal to either bound counts as
				// stopped. If only one bound is null, that comparison is not true, so the row
				// matches only if the other comparison holds.
				String flag = DataConvert.toString(queryFirstValue(biz2Transaction, "select 1 from SALE_CHANNEL where InUsed ='1' and  ChannelType = ?  "
						+ "and ChannelCode=? "
						+ "and ((select CURDEDUCTDATE from PLOAN_SETUP)< StopBeginDate or (select CURDEDUCTDATE from PLOAN_SETUP) > StopEndDate "
						+ "or (StopBeginDate is null and StopEndDate is null))", credit.getChannelCode(), credit.getExSaleChannel()));
				// The query selects the literal 1, so "1" means a matching row was found.
				if (!"1".equals(flag)) {
					throw new Exception("该渠道单位编码在系统中不存在或为无效状态");
				}
			}
			
			//校验该条形码是否已存在进件信息
			String bar_code_no = DataConvert.toString(queryFirstValue(biz2Transaction, "select 1 from business_apply where bar_code_no = ?", credit.getBarCodeNo()));
			// Any existing Business_Apply row with the same bar code blocks the application, so
			// each bar code can be submitted only once.
			if(!"".equals(bar_code_no)){
				throw new Exception("【申请信息】不允许重复条行码进件");
			}
			
			//代码值为空不作校验，有值则按照下列内容进行校验
			if(changeCodeTrance(biz2Transaction, "Channel", credit.getChannelCode())){
				throw new Exception("渠道类型无此代码项");
			}
			if (changeCodeTrance(biz2Transaction, "CertType", credit.getCertType())) {
				throw new Exception("证件类型无此代码项");
			}
			// 主还款方式
			if (changeCodeTrance(biz2Transaction, "MainReturnMethod", credit.getMainReturnType())) {
				throw new Exception("主还款方式无此代码项");
			}
			// 子还款方式
			if (changeCodeTrance(biz2Transaction, "ReturnMethod", credit.getReturnType())) {
				throw new Exception("子还款方式无此代码项");
			}
			// 贷款用途性质
			if (changeCodeTrance(biz2Transaction, "PurposeType", credit.getPurposeType())) {
				throw new Exception("贷款性质无此代码项");
			}
			// 贷款用途
			if (changeCodeTrance(biz2Transaction, "ApplyPurpose", credit.getPurpose())) {
				throw new Exception("贷款用途无此代码项");
			}
			// 支付方式
			if (changeCodeTrance(biz2Transaction, "PaymentMode", credit.getPaymentMode())) {
				throw new Exception("支付方式无此代码项");
			}
			// 客户类型
			if("1140130".equals(credit.getBusinessType())){
				// For 1140130 the customer type is checked against CustomerTypeJDLD; every other
				// business type uses NewCustomerType.
				if (changeCodeTrance(biz2Transaction, "CustomerTypeJDLD", credit.getNewCustomerType()))
				{
					throw new Exception("客户类型无此代码项");
				}
			}else {
				if (changeCodeTrance(biz2Transaction, "NewCustomerType", credit.getNewCustomerType()))
				{
					throw new Exception("客户类型无此代码项");
				}
			}
			// 方案编码
			if (changeCodeTrance(biz2Transaction, "SchemeNo", credit.getSchemeNo())) {
				throw new Exception("方案编码无此代码项");
			}
			// 雇佣类型
			if (changeCodeTrance(biz2Transaction, "EmployeeType", credit.getEmployeeType())) {
				throw new Exception("雇佣类型无此代码项");
			}
			// 利率调整模式
			if (changeCodeTrance(biz2Transaction, "RateMode", credit.getRateMode())) {
				throw new Exception("利率调整模式无此代码项");
			}
			// 利率调整频率
			if (changeCodeTrance(biz2Transaction, "RateAdjType", credit.getAdjustRateType())) {
				throw new Exception("利率调整频率无此代码项");
			}
			// 性别
			if (changeCodeTrance(biz2Transaction, "Sex", credit.getSex())) {
				throw new Exception("性别无此代码项");
			}
			// 婚姻状况
			if (changeCodeTrance(biz2Transaction, "Marriage", credit.getMarriage())) {
				// Marriage, education, location and job codes are checked for every business type.
				// For types other than 1140100 these fields may be empty, and then the lookup is
				// skipped.
				throw new Exception("婚姻状况无此代码项");
			}
			// 教育程度
			if (changeCodeTrance(biz2Transaction, "EducationExperience", credit.getEduExperience())) {
				throw new Exception("教育程度无此代码项");
			}
			// 户口所在地
			if (changeCodeTrance(biz2Transaction, "CustomerLocation", credit.getCustomerLocation())) {
				throw new Exception("户口所在地无此代码项");
			}
			// 单位性质
			if (changeCodeTrance(biz2Transaction, "WorkNature", credit.getWorkNature())) {
				throw new Exception("单位性质无此代码项");
			}
			// 职业名称
			if (changeCodeTrance(biz2Transaction, "Occupation", credit.getOccupation())) {
				throw new Exception("职业名称无此代码项");
			}
			// 职务类型
			if (changeCodeTrance(biz2Transaction, "PosionLevel", credit.getPosionLevel())) {
				throw new Exception("职务类型无此代码项");
			}

			// 居住状况
			if (changeCodeTrance(biz2Transaction, "FamilyStatus", credit.getFamilyStatus())) {
				throw new Exception("居住状况无此代码项");
			}

			// 主借款人家庭有无本地房产
			if (changeCodeTrance(biz2Transaction, "HaveNot", credit.getHasLocalHouse())) {
				throw new Exception("有无本地房产无此代码项");
			}
			// 贷款用途子类
			if (changeCodeTrance(biz2Transaction, "SubApplyPurpose", credit.getSubapplyPurpose())) {
				throw new Exception("贷款用途子类无此代码项");
			}

			// The business kind must be RCPM or SWPM; any other value fails with the code-item
			// message. Only for these two kinds is the signing mode checked against SigningMode,
			// and an empty signing mode still passes.
			if("RCPM".equals(credit.getBusinessKind())||"SWPM".equals(credit.getBusinessKind()))
			{
				if (changeCodeTrance(biz2Transaction, "SigningMode", credit.getSigningMode())) {

					throw new Exception("申请方式无此代码项");
				}
			} else {
				throw new Exception("业务所属无此代码项");
			}
			//校验出生日期格式
			if(credit.getBirthday().length() != 10){
				throw new Exception("主借款人出生日期格式异常");
			}
			//判断营销单位是否配置入账机构
			if("".equals(credit.getOperateOrgID())){
				throw new Exception("营销单位无对应的入账机构");
			}
			//校验是否主动授信、主动授信类型
			if("1".equals(credit.getIsCustomerFlag())){
				if("".equals(credit.getCustomerColumnType())){
					throw new Exception("是否主动授信为是是主动授信类型不能为空");
				}
			}
			if(!"".equals(credit.getCustomerColumnType())){
				if (changeCodeTrance(biz2Transaction, "CustomerColumnType", credit.getCustomerColumnType())) {
					throw new Exception("主动授信类型无此代码项");
				}
			}
				
			//校验单位所属行业
			if(!"".equals(credit.getUnitKind())){
				if (changeCodeTrance(biz2Transaction, "UnitKind", credit.getUnitKind())) {
					throw new Exception("单位所属行业无此代码项");
				}
			}
			//校验贷款投向行业
			if(!"".equals(credit.getIndustryType())){
				if (changeCodeTrance(biz2Transaction, "IndustryType", credit.getIndustryType())) {
					throw new Exception("贷款投向行业无此代码项");
				}
			}
			//校验收入估算方式
			if(!"".equals(credit.getEnterCalMethod())){
				if (changeCodeTrance(biz2Transaction, "EnterCalMethod", credit.getEnterCalMethod())) {
					throw new Exception("收入估算方式无此代码项");
				}
			}
				//校验所属区域描述与住宅地址1
				if(("1140100".equals(credit.getBusinessType()))&&(!"".equals(credit.getOWN_AREA_DESC()))){
					// OWN_AREA_DESC and HOME_ADDRESS1 are checked against AreaCode only for
					// 1140100. For that type the required-field block has already made sure both
					// are non-empty.
					if (changeCodeTrance(biz2Transaction, "AreaCode", credit.getOWN_AREA_DESC())) {
						throw new Exception("所属区域描述无此代码项");
					}
				}
				if(("1140100".equals(credit.getBusinessType()))&&(!"".equals(credit.getHOME_ADDRESS1()))){
					if (changeCodeTrance(biz2Transaction, "AreaCode", credit.getHOME_ADDRESS1())) {
						throw new Exception("住宅地址1无此代码项");
					}
				}
			
				//亲属与非亲属联系人的关联关系及手机校验
				if(!"".equals(credit.getFamilyName())){
					if("".equals(credit.getFamilyRelationShip())){
						throw new Exception("亲属关联关系不能为空");
					}
					if("".equals(credit.getFamilyMobileTelePhone())){
						throw new Exception("亲属联系人手机不能为空");
					}
					//亲属关系仅限03系列代码（0303除外）
					String kinFolk = DataConvert.toString(queryFirstValue(biz2Transaction, "select 1 from code_library where CodeNo = 'RelationShip' and IsInuse = '1' and SortNo like '03%' and SortNo <>'0303' and itemno=?", credit.getFamilyRelationShip()));
					if(!"1".equals(kinFolk)){
						throw new Exception("亲属关联关系无此代码");
					}
				}
				
				// The non-relative contact follows the same pattern. Its relationship is checked
				// against the NoFamilyRelationship list, with no SortNo restriction.
				if(!"".equals(credit.getNoFamilyName())){
					if("".equals(credit.getNoFamilyRelationShip())){
						throw new Exception("非亲属关联关系不能为空");
					}
					if("".equals(credit.getNoFamilyMobileTelePhone())){
						throw new Exception("非亲属联系人手机不能为空");
					}
					if (changeCodeTrance(biz2Transaction, "NoFamilyRelationship", credit.getNoFamilyRelationShip())) {
						throw new Exception("非亲属关联关系无此代码");
					}
				}
			
			// 金额大于70000时，根据贷款用途判断相关业务参数必输
			if(credit.getBusinessSum()>70000){
				//贷款用途为购车或者购车+车牌时，车行/卖车方名称必输
				if(("20".equals(credit.getPurpose()))||("90".equals(credit.getPurpose()))){
					// Purpose-specific details are enforced only when the amount is above 70000;
					// at exactly 70000 none of these checks run. For example, 80000 with purpose
					// 20 and an empty seller name fails here.
					if("".equals(credit.getSELLER_NAME())){
						throw new Exception("用途选择购车或者购车+车牌时【车行/卖车方名称】不能为空");
					}
				}
				//贷款用途为购车位时，车位所在小区名称为必输项
				if("812".equals(credit.getPurpose())){
					if("".equals(credit.getPARK_LOCAL())){
						throw new Exception("用途选择购车位时【车位所在小区名称】不能为空");
					}
				}
				//贷款用途为装修+购家私电器时，单位名称、法人代表姓名、装修房产名称、建筑面积(平方米)为必输项
				if("301".equals(credit.getPurpose())){
					// All four details are needed for this purpose. The house area counts as
					// missing when it is zero or negative, and the same rule applies to the house
					// square for purpose 302.
					if(("".equals(credit.getDECFUR_COMPANY_NAME()))
						||("".equals(credit.getREPR_CLIENT_NAME()))
						||("".equals(credit.getDECFUR_ESTATE_NAME()))
						||(credit.getHOUSE_AREA()<=0)){
						throw new Exception("用途选择装修+购家私电器时【单位名称、法人代表姓名、装修房产名称、建筑面积(平方米)】不能为空");
					}
				}
				//贷款用途为购家私电器时，装修房产名称、建筑面积(平方米)为必输项
				if("302".equals(credit.getPurpose())){
					if(("".equals(credit.getFUR_ESTATE_NAME())||(credit.getHOUSE_SQUARE()<=0))){
						throw new Exception("用途选择购家私电器时【装修房产名称、建筑面积】不能为空");
					}
				}
				//贷款用途为购商用房时，房产名称为必输项
				if("101".equals(credit.getPurpose())){
					if("".equals(credit.getESTATE_NAME())){
						throw new Exception("用途选择购商用房时【房产名称】不能为空");
					}
				}
				//贷款用途为婚庆时，结婚证编号为必输项
				if("84".equals(credit.getPurpose())){
					if("".equals(credit.getMARRIAGE_CERTIFICATE_NO())){
						throw new Exception("用途选择婚庆时【结婚证编号】不能为空");
					}
				}
				//贷款用途为高尔夫会籍时，会所名称为必输项
				if("83".equals(credit.getPurpose())){
					if("".equals(credit.getMEMBERSHIP_NAME())){
						throw new Exception("用途选择高尔夫会籍时【会所名称】不能为空");
					}
				}
				//贷款用途为整形美容时，医院名称为必输项
				if("82".equals(credit.getPurpose())){
					if("".equals(credit.getHOSPITAL_NAME())){
						throw new Exception("用途选择整形美容时【医院名称】不能为空");
					}
				}
				//贷款用途为留学、进修、子女教育时，学校名称为必输项
				if(("80".equals(credit.getPurpose()))||("85".equals(credit.getPurpose()))||("92".equals(credit.getPurpose()))){
					if("".equals(credit.getSCHOOL_NAME())){
						throw new Exception("用途选择留学、进修、子女教育时【学校名称】不能为空");
					}
				}
				//贷款用途为其他消费、其他经营时，其他用途说明为必输项
				if(("991".equals(credit.getPurpose())||("992".equals(credit.getPurpose())))){
					if("".equals(credit.getUSAGE())){
						throw new Exception("用途选择其他消费或者其他经营时【其他用途说明】不能为空");
					}
				}
			}		
			// 校验客户经理编号是否有效,将所属营销单位与之匹配
			if ("".equals(DataConvert.toString(queryFirstValue(biz2Transaction, " select SerialNo from SALE_MANAGER where SerialNo=?"
					+ " and ( (GetTime is null or TermTime is null) or ( GetTime <= ?"
					+ " and TermTime >= ?))", credit.getOperateUserID(), credit.getDeductDate(), credit.getDeductDate())))) {
				// A manager is valid when GetTime or TermTime is null, or when the deduction date
				// lies between GetTime and TermTime, inclusive at both ends.
				throw new Exception("该客户经理已失效");
			}
			// This second query requires the manager's BelongOrg to equal the sales team ID from
			// the message. A manager who is valid but belongs to another unit is still rejected.
			if ("".equals(DataConvert.toString(queryFirstValue(biz2Transaction,
					"select SerialNo from sale_manager where SerialNo = ? and BelongOrg = ?",
					credit.getOperateUserID(), credit.getSaleTeamID())))) {
				throw new Exception("该客户经理不属于该营销单位");
			}
			// The product definition for this business type and booking organisation lists the
			// allowed main return methods in RETURNMETHODENABLE, separated by @. Wrapping the code
			// in @ makes the match exact: in "@1@2@", code 1 matches "@1@", but code 1 would not
			// match inside "@10@".
			String returnMethod = (String) BusinessTypeConfig.getBusinessDefineHashMap(credit.getBusinessType(), credit.getOperateOrgID())
					.get("RETURNMETHODENABLE");
			if (!(DataConvert.toString(returnMethod).indexOf("@" + credit.getMainReturnType() + "@") >= 0)) {
				throw new Exception("该主还款方式在产品参数中未定义");
			}
			// 贷贷平安校验商圈剩余额度是否足够
			if("1140130".equals(credit.getBusinessType())){
					// 初始化单个商圈的总额度
					double sum = DataConvert.toDouble(queryFirstValue(biz2Transaction, "SELECT businesssum FROM project_contract WHERE projectno=?", credit.getProjectNo()));
					// 获取商圈已使用额度
					double sq_used = DataConvert.toDouble(queryFirstValue(biz2Transaction, "SELECT SUM(BC.BUSINESSSUM) FROM BUSINESS_CONTRACT BC  WHERE BC.BUSINESSTYPE = '1140130' AND BC.PROJECTNO = ? AND BC.FINISHDATE IS NULL AND BC.FREEZEFLAG IN ('1', '2')", credit.getProjectNo()));
					// The remaining quota is the contract amount minus the sum of open (FINISHDATE
					// null) 1140130 contracts with FREEZEFLAG 1 or 2. For example, a quota of
					// 1000000 with 950000 used leaves 50000. A 60000 request then fails, while
					// 50000 passes because the comparison is strictly greater.
					if(credit.getBusinessSum()>(sum-sq_used)){
						throw new Exception("该商圈剩余额度不足");
					}
			}
			// A customer with the same certificate, birthday and sex but a different name aborts
			// the application. An empty result means a new customer is created below.
			String customerID = checkCustomerExist(biz2Transaction, credit);
			credit.setCustomerID(customerID);
			// Both serial numbers are drawn before writing starts, because the application,
			// contact, purpose and flow rows and the GetFlowPool call all refer to them.
			credit.setApplySerialNo(DBFunction.getSerialNo("BUSINESS_APPLY", "SerialNo", "",biz2Transaction));
			credit.setFlowSerialNo(DBFunction.getSerialNo("FLOW_TASK", "SerialNo", "",biz2Transaction));
			//开启事务
			biz2Transaction.conn.setAutoCommit(false); 
			
			// The trading record is opened with type 04 and the bar code before the inserts. The
			// inner try then updates it to S or F, so every attempt that gets this far leaves an
			// outcome.
			util.selectTradingRecord("04", credit.getBarCodeNo(), credit.getInputUserID(), "");
			try {
				// An empty customerID selects the new-customer path: a fresh CUSTOMER_INFO ID,
				// then both the customer_info row and the Ind_info row. Otherwise only the
				// non-empty fields overwrite the existing Ind_info row.
				if ("".equals(customerID)) {
					credit.setCustomerID(DBFunction.getSerialNo("CUSTOMER_INFO", "CustomerID", "",biz2Transaction));//获取客户编号
					//个人/机构客户基本信息
					creditUserCustomerInfo(biz2Transaction,credit);
					
					//个人基本信息
					creditUserIndrInfo(biz2Transaction, credit);
				} else {
					updateUserInfo(biz2Transaction, credit);
				}
				//申请信息
				initCreditApplyInfo(biz2Transaction, credit);
				//亲属信息
				if(!"".equals(credit.getFamilyName())||!"".equals(credit.getNoFamilyName())){
					// The contact row is written when either contact name is present. Both
					// contacts share one BUSINESS_IND_RELA row.
					initRelativeIndInfo(biz2Transaction, credit);
				}
				//贷款用途信息
				creditLoanPurposeInfo(biz2Transaction,credit);
				//待办任务
				initTaskInfo(biz2Transaction, credit);
				//更新条形码对应记录的状态
				updateInsertTable(biz2Transaction, credit);
				//提交事务
				biz2Transaction.conn.commit();
				// The trading record is marked successful only after the commit, so a commit
				// failure is recorded as F by the catch below.
				util.updateTradingRecord("04", credit.getBarCodeNo(), credit.getInputUserID(), BIZ_SEQ_NO, BIZ_SEQ_NO, "S", "交易成功");
				esbTransactionPut(transaction, "交易成功", "S", "0000", credit);
			} catch (Exception e) {
				util.updateTradingRecord("04", credit.getBarCodeNo(), credit.getInputUserID(), BIZ_SEQ_NO, BIZ_SEQ_NO, "F", "交易失败");
				// Rethrowing passes the error to the outer catch, which rolls back and puts the
				// message into the reply. Without it the inserts would be neither rolled back nor
				// reported.
				throw e;
			}
		} catch (Exception e) {
			// Validation failures that happen before auto-commit is turned off also land here. The
			// exception is only printed and not rethrown, so execute still returns a normal reply
			// carrying status F and code 1111.
			biz2Transaction.conn.rollback();//回滚事务
			esbTransactionPut(transaction, e.getMessage(), "F", "1111", credit);
			e.printStackTrace();
		}
	}
	
	/**
	 * Sets the bar code's xyd_ydzy_pfk row to status 030, with the deduction date as InputDate. It
	 * is the last write before the commit. If no row has this bar code, nothing is updated and no
	 * error is raised.
	 */
	private void updateInsertTable(Transaction biz2Transaction, ChannelLoanCredit credit) throws Exception {
			
		PreparedStatement pst = biz2Transaction.conn.prepareStatement("update xyd_ydzy_pfk set Status = '030',InputDate = ? where BarCodeNo = ?");
		pst.setString(1, credit.getDeductDate());
		pst.setString(2, credit.getBarCodeNo());
		pst.executeUpdate();
		pst.close();
		
	}

	/**
	 * 方法：判断代码项是否存在。
	 * @param biz2Transaction 事务
	 * @param coCodeNO 代码项
	 * @param item_No 代码值
	 * @return true:不存在;false:存在
	 * @throws Exception 
	 */
	private boolean changeCodeTrance(Transaction biz2Transaction, String coCodeNO, String item_No) throws Exception {
		// Returns true only when the value is non-empty and no row with isinuse '1' exists for the
		// code number and item. An empty value returns false, which callers treat as nothing to
		// check. For example, ("Sex", "") gives false, while ("Sex", an item absent from the
		// library) gives true and the caller throws.
		boolean rsval = false;
		if("".equals(item_No)){
			return rsval;
		}
		String is = DataConvert.toString(queryFirstValue(biz2Transaction,
				"select 1 from code_library where codeno = ? and ItemNo = ? and isinuse = '1'", coCodeNO, item_No));
		if ("".equals(is)) {
			rsval = true;
		}
		return rsval;
	}

	/**
	 * 执行带参数的查询，返回首行首列的值，无记录时返回null
	 */
	private String queryFirstValue(Transaction biz2Transaction, String sql, String... params) throws Exception {
		// Binds every parameter as a string in order, so the number of ? placeholders must equal
		// params.length. Only the first column of the first row is read, and null is returned when
		// there are no rows. The finally block closes the statement even if binding or the query
		// throws.
		PreparedStatement pst = biz2Transaction.conn.prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++) {
				pst.setString(i + 1, params[i]);
			}
			ResultSet rs = pst.executeQuery();
			String value = null;
			if (rs.next()) {
				value = rs.getString(1);
			}
			rs.close();
			return value;
		} finally {
			pst.close();
		}
	}
		
	/**
	 * Finds an existing individual by certificate type, number, birthday and sex together; if
	 * several rows match, only the first one returned is used. A match with a different full name
	 * throws, so an existing certificate cannot be resubmitted under another name.
	 */
	private String checkCustomerExist(Transaction biz2Transaction, ChannelLoanCredit credit) throws Exception {
		String customerID = "";
		String fullName = "";
		PreparedStatement pst = biz2Transaction.conn.prepareStatement("select CustomerID,FullName from Ind_Info where CertType = ? "
				+ "and CertID = ? and BirthDay = ? and Sex = ?");
		pst.setString(1, credit.getCertType());
		pst.setString(2, credit.getCertID());
		pst.setString(3, credit.getBirthday());
		pst.setString(4, credit.getSex());
		ResultSet set = pst.executeQuery();
		if (set.next()) {
			customerID = DataConvert.toString(set.getString("CustomerID"));
			fullName = DataConvert.toString(set.getString("FullName"));
		}
		set.close();
		pst.close();
		if (!"".equals(fullName) && !fullName.equals(credit.getCustomerName())) {
			throw new Exception("传入的客户名称与个贷系统中存在的客户名称不一致");
		}
		return customerID;
	}

	/**
	 * Inserts the Business_Apply row with 62 bound values, so the column list and the ? count must
	 * change together. Several columns get fixed values, such as currency RMB, apply type
	 * DESApply, bank flag PAB and InputOrgID 1. For 1140130 the shop-circle area comes from the
	 * active project_contract; for other types it stays empty.
	 */
	private void initCreditApplyInfo(Transaction biz2Transaction, ChannelLoanCredit credit) throws Exception {
		String project_area = "";
		if("1140130".equals(credit.getBusinessType())){
			project_area = DataConvert.toString(queryFirstValue(biz2Transaction, "select pc.Project_Area from project_contract pc where pc.contract_status = '1' and pc.projectno = ? ", credit.getProjectNo()));
		}			
		PreparedStatement pst = biz2Transaction.conn.prepareStatement("insert into Business_Apply(Serialno,CustomerID,CustomerName,BusinessType,"
				+ "BusinessSubType,OccurType,Currency,BusinessSum,LoanTerm,RateFloatType,ReturnType,Purpose," + "VouchType,ApplyType,OperateOrgID,OperateUserID,InputOrgID,InputUserID,InputDate,Channel,AdjustRateType,"
				+ "ReturnPeriod,RateCode,RateMode,LoanTermFlag,IntroDucerID,Bar_Code_No,CycleFlag,GreenFlag,MainReturnType,"
				+ "SaleTeamID,DataType,PaymentMode,SignedPlace,SchemenoFlag,PaymentCardID,GatheringName,GatheringCardID,IsCustomerFlag,BankFlag,"
				+ "BusinessKind,CustomerType,PutOutType,InputChannel,SubApplyPurpose,SigningMode,Schemeno,channelmode,PurposeType,ACCOUNTINBANK,SaleChannelID,CustomerColumnType,Remark,"
				+ "AccountInFlag,ProjectNo,ProjectName,Project_Customer_Name,Project_Customer_NO,signaddress,industrytype,localarea,OtherPurpose)"
				+ " values(?,?,?,?,?,?,?,?,?,?,"
				+ "?,?,?,?,?,?,?,?,?,?,"
				+ "?,?,?,?,?,?,?,?,?,?,"
				+ "?,?,?,?,?,?,?,?,?,?,"
				+ "?,?,?,?,?,?,?,?,?,?,"
				+ "?,?,?,?,?,?,?,?,?,?,"
				+ "?,?)");
		pst.setString(1, credit.getApplySerialNo());
		pst.setString(2, credit.getCustomerID());
		pst.setString(3, credit.getCustomerName());
		pst.setString(4, credit.getBusinessType());
		pst.setString(5, credit.getBusinessSubType());
		pst.setString(6, "010");
		pst.setString(7, "RMB");
		pst.setDouble(8, credit.getBusinessSum());
		pst.setString(9, credit.getLoanTerm());
		pst.setString(10, "01");
		pst.setString(11, credit.getReturnType());
		pst.setString(12, credit.getPurpose());
		pst.setString(13, "005");
		pst.setString(14, "DESApply");
		pst.setString(15, credit.getOperateOrgID());
		pst.setString(16, credit.getOperateUserID());
		pst.setString(17, "1");
		pst.setString(18, credit.getInputUserID());
		pst.setString(19, credit.getDeductDate());
		pst.setString(20, credit.getChannelCode());
		pst.setString(21, credit.getAdjustRateType());
		pst.setString(22, "1");
		pst.setString(23, "01");
		pst.setString(24, credit.getRateMode());
		pst.setString(25, "M");
		pst.setString(26, credit.getIntroducerID());
		pst.setString(27, credit.getBarCodeNo());
		pst.setString(28, "2");
		pst.setString(29, "0");
		pst.setString(30, credit.getMainReturnType());
		pst.setString(31, credit.getSaleTeamID());
		pst.setString(32, "1");
		pst.setString(33, credit.getPaymentMode());
		pst.setString(34, credit.getSignCenter());
		pst.setString(35, "0");
		pst.setString(36, credit.getPayMentCardID());
		pst.setString(37, credit.getGatheringName());
		pst.setString(38, credit.getGatheringCardID());
		pst.setString(39, credit.getIsCustomerFlag());
		pst.setString(40, "PAB");
		pst.setString(41, credit.getBusinessKind());
		pst.setString(42, "03");
		pst.setString(43, "010");
		pst.setString(44, credit.getInputChannel());
		pst.setString(45, credit.getSubapplyPurpose());
		pst.setString(46, credit.getSigningMode());
		pst.setString(47, credit.getSchemeNo());
		// SigningMode is bound to both SigningMode and channelmode, just as SignCenter fills both
		// SignedPlace and signaddress.
		pst.setString(48, credit.getSigningMode());
		pst.setString(49, credit.getPurposeType());
		pst.setString(50, credit.getGatheringBankName());
		pst.setString(51,credit.getExSaleChannel());
		pst.setString(52,credit.getCustomerColumnType());
		pst.setString(53,credit.getRemark());
		pst.setString(54,credit.getAccountInFlag());
		pst.setString(55,credit.getProjectNo());
		pst.setString(56,credit.getProjectName());
		pst.setString(57,credit.getProjectCustomerName());
		pst.setString(58,credit.getProjectCustomerNO());
		pst.setString(59,credit.getSignCenter());//签约地址
		pst.setString(60,credit.getIndustryType());
		pst.setString(61,project_area);//商圈所在区域
		pst.setString(62,credit.getUSAGE());//其他用途说明
		// This is a one-row batch, so executeBatch runs the single insert.
		pst.addBatch();
		pst.executeBatch();
		pst.close();	
	}
	
	/**
	 * Stores the relative and non-relative contacts in one row keyed by the application serial as
	 * ObjectNo. ObjectType is written as a literal, so the 15 bound parameters skip that column
	 * and their positions differ from the column order.
	 */
	private void initRelativeIndInfo(Transaction biz2Transaction, ChannelLoanCredit credit) throws Exception {
			
		PreparedStatement pst = biz2Transaction.conn.prepareStatement("insert into BUSINESS_IND_RELA (NoFamilyName,NoFamilyTelephone,"
				+ "ObjectType,CountryZone,NoFamilyMobileTelephone,FamilyRelationShip,FamilyTelephone,TelArea,ObjectNo,FamilyMobileTelephone,remark2,"
				+ "FamilyName,Kinsfolk_Corp_Area,TelZone,remark1,NoFamilyRelationShip)"
				+ " values (?,?,'CBCreditApply',?,?,?,?,?,?,?,?,?,?,?,?,?)");
		pst.setString(1, credit.getNoFamilyName());
		pst.setString(2, DataConvert.toString(credit.getNoFamilyTelePhone()));
		pst.setString(3, DataConvert.toString(credit.getCountryZone()));
		pst.setString(4, credit.getNoFamilyMobileTelePhone());
		pst.setString(5, credit.getFamilyRelationShip());
		pst.setString(6, DataConvert.toString(credit.getFamilyTelePhone()));
		pst.setString(7, DataConvert.toString(credit.getTelArea()));
		pst.setString(8, credit.getApplySerialNo());
		pst.setString(9, credit.getFamilyMobileTelePhone());
		pst.setString(10, credit.getRemarkSecond());
		pst.setString(11, credit.getFamilyName());
		pst.setString(12, DataConvert.toString(credit.getTelePhoneArea()));
		pst.setString(13, DataConvert.toString(credit.getTelZone()));
		pst.setString(14, credit.getRemarkFirst());
		pst.setString(15,credit.getNoFamilyRelationShip());
		pst.addBatch();
		pst.executeBatch();
		pst.close();		
	}
	
	/**
	 * Creates the workflow object and first task for the application. Signing mode 002 assigns the
	 * task to DTPM and anything else to OPS. Type 1140130 uses flow CB0051 instead of CB0056, and
	 * both rows start at phase 0040.
	 */
	private void initTaskInfo(Transaction biz2Transaction, ChannelLoanCredit credit) throws Exception {
		String userID = "";
		if("002".equals(DataConvert.toString(credit.getSigningMode()))){
			userID = "DTPM";
		}else{
			userID = "OPS";
		}
		String flowNo="CB0056";
		String flowName="展业平台新一贷";
		if("1140130".equals(DataConvert.toString(credit.getBusinessType()))){
			flowNo="CB0051";
			flowName="借贷联动贷款流程";
		}
		// FLOW_OBJECT and FLOW_TASK are linked through ObjectType CBCreditApply and ObjectNo equal
		// to the application serial. Their timestamps come from the database sysdate, not from the
		// deduction date.
		biz2Transaction.executeSQL(" insert into FLOW_OBJECT(ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName,PhaseNo,PhaseName, "
				+" OrgID,OrgName,UserID,UserName,InputDate,CurBeginTime,CurUserID,CurUserName,CurOrgID,CurOrgName) values "
				+" ('CBCreditApply','"+DataConvert.toString(credit.getApplySerialNo())+"','0300','DESApply','"+flowNo+"','"+flowName+"','0040','征信调查', "
				+" '1','示例机构','"+userID+"','"+userID+"',to_char(sysdate,'YYYY/MM/DD'),"
				+" to_char(sysdate,'yyyy/mm/dd hh24:mi:ss'),'"+userID+"','"+userID+"','1','示例机构') ");
		biz2Transaction.executeSQL(" insert into FLOW_TASK(SerialNo,ObjectType,ObjectNo,FlowNo,FlowName,PhaseNo,PhaseName, "
				+" PhaseType,ApplyType,BeginTime,UserID,UserName,OrgID,OrgName,StandardTime1,StandardTime2) values "
				+" ('"+DataConvert.toString(credit.getFlowSerialNo())+"','CBCreditApply','"+DataConvert.toString(credit.getApplySerialNo())+"','"+flowNo+"','"+flowName+"','0040','征信调查', "
				+" '0300','DESApply',to_char(sysdate,'YYYY/MM/DD HH24:MI:SS'),'"+userID+"','"+userID+"','1','示例机构','7200','7200') ");
		//非DTPM任务分配到流程任务池
				
		if(!"DTPM".equals(userID)){
		// Only OPS tasks reach the flow pool, with role A02. GetFlowPool receives the FLOW_TASK
		// serial just inserted and runs on the same Transaction.
		Bizlet getFlowPoolChannel = new GetFlowPool();
		getFlowPoolChannel.setAttribute("ObjectType", "CBCreditApply");
		getFlowPoolChannel.setAttribute("ObjectNo", DataConvert.toString(credit.getApplySerialNo()));
		getFlowPoolChannel.setAttribute("SerialNo", DataConvert.toString(credit.getFlowSerialNo()));
		getFlowPoolChannel.setAttribute("Role", "A02");
		getFlowPoolChannel.run(biz2Transaction);
		}
	}
	
	/**
	 * Writes the header row for a new customer: customer type 03, input org 1, input user OPS and
	 * status 1, dated with the deduction date.
	 */
	private void creditUserCustomerInfo(Transaction biz2Transaction, ChannelLoanCredit credit) throws Exception {
		PreparedStatement pst = biz2Transaction.conn.prepareStatement("insert into customer_info(CustomerID,CustomerName,CustomerType," +
				"CertType,CertID,InputOrgID,InputUserID,InputDate,Status) " +
				"values(?,?,?,?,?,?,?,?,?)");
		pst.setString(1, credit.getCustomerID());
		pst.setString(2, credit.getCustomerName());
		pst.setString(3, "03");
		pst.setString(4, credit.getCertType());
		pst.setString(5, credit.getCertID());
		pst.setString(6, "1");
		pst.setString(7, "OPS");
		pst.setString(8, credit.getDeductDate());
		pst.setString(9, "1");
		pst.addBatch();
		pst.executeBatch();
		pst.close();
	}

	private void creditUserIndrInfo(Transaction biz2Transaction, ChannelLoanCredit credit) throws Exception {
		// The certificate expiry date is converted with DateTools.turnEsbDate before it is stored,
		// here and in updateUserInfo.
		String FIN_DIR_EXPIRY_DATE = DateTools.turnEsbDate(credit.getFIN_DIR_EXPIRY_DATE());//转换日期格式
		PreparedStatement pstCustomer = biz2Transaction.conn.prepareStatement("insert into Ind_info(CustomerID,Fullname,"
						+ "CertType,CertID,Sex,Birthday,WorkCorp,EmployeeType,WorkAdd,WorkTel,LocalHouseFlag,MonthIncome,FamilyAdd,"
						+ "FamilyTel,MobileTelephone,NewCustomerType,CorpArea,CorpExtension,HouseArea,Marriage,EduExperience,"
						+ "CustomerLocation,Department,WorkNature,Occupation,HeadShip,PosionLevel,WorkBeginDate,FamilyStatus,IndustryAge,UnitKind,YearInCome,"
						+ "CertMaturitydate,Certplace,Hrname,Hrtelephone,WorkAddCode,FamilyAddCode,Tempsaveflag)"
						+ " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
		pstCustomer.setString(1, credit.getCustomerID());
		pstCustomer.setString(2, credit.getCustomerName());
		pstCustomer.setString(3, credit.getCertType());
		pstCustomer.setString(4, credit.getCertID());
		pstCustomer.setString(5, credit.getSex());
		pstCustomer.setString(6, credit.getBirthday());
		pstCustomer.setString(7, credit.getWorkCorp());
		pstCustomer.setString(8, credit.getEmployeeType());
		pstCustomer.setString(9, credit.getWorkAdd());
		pstCustomer.setString(10, credit.getWorkTel());
		pstCustomer.setString(11, credit.getHasLocalHouse());
		//贷贷平安按年经营收入折算月收入
		if("1140130".equals(credit.getBusinessType())){
			// For 1140130, monthly income is annual operating income divided by 12 (for example,
			// 120000 gives 10000), and YearInCome below is forced to 0. Other types store
			// MonthIncome and CalInCome as received.
			pstCustomer.setDouble(12,(credit.getCalInCome()/12));
		}else{
			pstCustomer.setDouble(12,credit.getMonthIncome());
		}
		pstCustomer.setString(13, credit.getFamilyAdd());
		pstCustomer.setString(14, credit.getFamilyTel());
		pstCustomer.setString(15, credit.getMobileTelephone());
		pstCustomer.setString(16, credit.getNewCustomerType());
		pstCustomer.setString(17, credit.getCorpArea());
		pstCustomer.setString(18, credit.getCorpExtension());
		pstCustomer.setString(19, credit.getHouseArea());
		pstCustomer.setString(20, credit.getMarriage());
		pstCustomer.setString(21, credit.getEduExperience());
		pstCustomer.setString(22, credit.getCustomerLocation());
		pstCustomer.setString(23, credit.getDepartment());
		pstCustomer.setString(24, credit.getWorkNature());
		pstCustomer.setString(25, credit.getOccupation());
		pstCustomer.setString(26, credit.getHeadShip());
		pstCustomer.setString(27, credit.getPosionLevel());
		pstCustomer.setString(28, credit.getWorkBeginDate());
		pstCustomer.setString(29, credit.getFamilyStatus());
		pstCustomer.setString(30, credit.getIndustryAge());
		pstCustomer.setString(31, credit.getUnitKind());
		//贷贷平安年收入置0
		if("1140130".equals(credit.getBusinessType())){
			pstCustomer.setDouble(32,0);
		}else{
			pstCustomer.setDouble(32,credit.getCalInCome());
		}
		pstCustomer.setString(33, FIN_DIR_EXPIRY_DATE);
		pstCustomer.setString(34, credit.getCERTIFICATE_ORG());
		pstCustomer.setString(35, credit.getCONTACTER_NAME());
		pstCustomer.setString(36, credit.getCONTACTER_PHONE_NO());
		pstCustomer.setString(37, credit.getOWN_AREA_DESC());
		pstCustomer.setString(38, credit.getHOME_ADDRESS1());
		// New rows get Tempsaveflag "2". updateUserInfo leaves the stored value unchanged.
		pstCustomer.setString(39, "2");//Tempsaveflag
		pstCustomer.execute();
		pstCustomer.close();	
	}
	/**
	 * Updates the existing Ind_info row with only the non-empty message fields, so blank fields
	 * never erase stored data. The self-assignment of Tempsaveflag guarantees at least one
	 * assignment, so the SQL stays valid when nothing else is supplied. Every appended clause ends
	 * with a comma, which is trimmed once at the end.
	 */
	private void updateUserInfo(Transaction biz2Transaction, ChannelLoanCredit credit) throws Exception {
		String sql = "update Ind_info set Tempsaveflag = Tempsaveflag, ";
		List<String> params = new ArrayList<String>();
		if(!"".equals(credit.getWorkCorp())){
			sql = sql + "WorkCorp = ?,";
			params.add(credit.getWorkCorp());
		}
		if(!"".equals(credit.getEmployeeType())){
			sql = sql + "EmployeeType = ?,";
			params.add(credit.getEmployeeType());
		}
		if(!"".equals(credit.getWorkAdd())){
			sql = sql + "WorkAdd = ?,";
			params.add(credit.getWorkAdd());
		}
		if(!"".equals(credit.getWorkTel())){
			sql = sql + "WorkTel = ?,";
			params.add(credit.getWorkTel());
		}
		if(!"".equals(credit.getHasLocalHouse())){
			sql = sql + "LocalHouseFlag = ?,";
			params.add(credit.getHasLocalHouse());
		}
		//贷贷平安按年经营收入折算月收入
		if((credit.getCalInCome()>0)&&"1140130".equals(credit.getBusinessType())){
			sql = sql + "MonthIncome = ?,";
			params.add(String.valueOf(credit.getCalInCome()/12));
		}else if(credit.getMonthIncome()>0){
			sql = sql + "MonthIncome = ?,";
			params.add(String.valueOf(credit.getMonthIncome()));
		}
		if(!"".equals(credit.getFamilyAdd())){
			sql = sql + "FamilyAdd = ?,";
			params.add(credit.getFamilyAdd());
		}
		if(!"".equals(credit.getFamilyTel())){
			sql = sql + "FamilyTel = ?,";
			params.add(credit.getFamilyTel());
		}
		if(!"".equals(credit.getMobileTelephone())){
			sql = sql + "MobileTelephone = ?,";
			params.add(credit.getMobileTelephone());
		}
		if(!"".equals(credit.getNewCustomerType())){
			sql = sql + "NewCustomerType = ?,";
			params.add(credit.getNewCustomerType());
		}
		if(!"".equals(credit.getCorpArea())){
			sql = sql + "CorpArea = ?,";
			params.add(credit.getCorpArea());
		}
		if(!"".equals(credit.getCorpExtension())){
			sql = sql + "CorpExtension = ?,";
			params.add(credit.getCorpExtension());
		}
		if(!"".equals(credit.getHouseArea())){
			sql = sql + "HouseArea = ?,";
			params.add(credit.getHouseArea());
		}
		if(!"".equals(credit.getMarriage())){
			sql = sql + "Marriage = ?,";
			params.add(credit.getMarriage());
		}
		if(!"".equals(credit.getEduExperience())){
			sql = sql + "EduExperience = ?,";
			params.add(credit.getEduExperience());
		}
		if(!"".equals(credit.getCustomerLocation())){
			sql = sql + "CustomerLocation = ?,";
			params.add(credit.getCustomerLocation());
		}
		if(!"".equals(credit.getDepartment())){
			sql = sql + "Department = ?,";
			params.add(credit.getDepartment());
		}
		if(!"".equals(credit.getWorkNature())){
			sql = sql + "WorkNature = ?,";
			params.add(credit.getWorkNature());
		}
		if(!"".equals(credit.getOccupation())){
			sql = sql + "Occupation = ?,";
			params.add(credit.getOccupation());
		}
		if(!"".equals(credit.getHeadShip())){
			sql = sql + "HeadShip = ?,";
			params.add(credit.getHeadShip());
		}
		if(!"".equals(credit.getPosionLevel())){
			sql = sql + "PosionLevel = ?,";
			params.add(credit.getPosionLevel());
		}
		if(!"".equals(credit.getWorkBeginDate())){
			sql = sql + "WorkBeginDate = ?,";
			params.add(credit.getWorkBeginDate());
		}
		if(!"".equals(credit.getFamilyStatus())){
			sql = sql + "FamilyStatus = ?,";
			params.add(credit.getFamilyStatus());
		}
		if(!"".equals(credit.getIndustryAge())){
			sql = sql + "IndustryAge = ?,";
			params.add(credit.getIndustryAge());
		}
		if(!"".equals(credit.getUnitKind())){
			sql = sql + "UnitKind = ?,";
			params.add(credit.getUnitKind());
		}
		//贷贷平安年收入置0
		if("1140130".equals(credit.getBusinessType())){
			sql = sql + "YearInCome = 0,";
		}else if(credit.getCalInCome()>0){
			sql = sql + "YearInCome = ?,";
			params.add(String.valueOf(credit.getCalInCome()));
		}
		if(!"".equals(credit.getFIN_DIR_EXPIRY_DATE())){
			sql = sql + "CertMaturitydate = ?,";
			params.add(DateTools.turnEsbDate(credit.getFIN_DIR_EXPIRY_DATE()));
		}
		if(!"".equals(credit.getCERTIFICATE_ORG())){
			sql = sql + "Certplace = ?,";
			params.add(credit.getCERTIFICATE_ORG());
		}
		if(!"".equals(credit.getCONTACTER_NAME())){
			sql = sql + "Hrname = ?,";
			params.add(credit.getCONTACTER_NAME());
		}
		if(!"".equals(credit.getCONTACTER_PHONE_NO())){
			sql = sql + "Hrtelephone = ?,";
			params.add(credit.getCONTACTER_PHONE_NO());
		}
		if(!"".equals(credit.getOWN_AREA_DESC())){
			sql = sql + "WorkAddCode = ?,";
			params.add(credit.getOWN_AREA_DESC());
		}
		if(!"".equals(credit.getHOME_ADDRESS1())){
			sql = sql + "FamilyAddCode = ?,";
			params.add(credit.getHOME_ADDRESS1());
		}
		// Removes the final comma. For example, with only WorkCorp set, the SQL becomes "update
		// Ind_info set Tempsaveflag = Tempsaveflag, WorkCorp = ?" and CustomerID is bound as
		// parameter 2.
		sql = sql.substring(0, sql.length()-1);
		PreparedStatement pst = biz2Transaction.conn.prepareStatement(sql + " where CustomerID = ?");
		for (int i = 0; i < params.size(); i++) {
			pst.setString(i + 1, params.get(i));
		}
		// The customer ID is always the last parameter, after however many SET values were
		// collected.
		pst.setString(params.size() + 1, credit.getCustomerID());
		pst.executeUpdate();
		pst.close();
	}
	
	/**
	 * Writes one Loan_Purpose_Info row per application. Every purpose-detail column is filled
	 * whatever purpose was chosen, and both area values are stored as text through String.valueOf.
	 */
	private void creditLoanPurposeInfo(Transaction biz2Transaction, ChannelLoanCredit credit) throws Exception {
		PreparedStatement pst = biz2Transaction.conn.prepareStatement("insert into Loan_Purpose_Info(SERIALNO,PURPOSETYPE,"
				+ "BUYCARLICENSENAME,BUYCARPARKNAME,DECFURNAME,DECFURNAMEADMIN,DECFURNAMEHOUSE,DECFURAREA,FURNAMEHOUSE,FURAREA,"
				+ "BUSHOUSENAME,CELEWEDDINGNO,GOLFMEMBERSHIPNAME,BEAUTYHOSPITALNAME,SCHOOLNAME)"
				+ " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
		pst.setString(1, credit.getApplySerialNo());
		pst.setString(2, credit.getPurpose());
		pst.setString(3, credit.getSELLER_NAME());
		pst.setString(4, credit.getPARK_LOCAL());
		pst.setString(5, credit.getDECFUR_COMPANY_NAME());
		pst.setString(6, credit.getREPR_CLIENT_NAME());
		pst.setString(7, credit.getDECFUR_ESTATE_NAME());
		pst.setString(8, String.valueOf(credit.getHOUSE_AREA()));
		pst.setString(9, credit.getFUR_ESTATE_NAME());
		pst.setString(10, String.valueOf(credit.getHOUSE_SQUARE()));
		pst.setString(11, credit.getESTATE_NAME());
		pst.setString(12, credit.getMARRIAGE_CERTIFICATE_NO());
		pst.setString(13, credit.getMEMBERSHIP_NAME());
		pst.setString(14, credit.getHOSPITAL_NAME());
		pst.setString(15, credit.getSCHOOL_NAME());
		pst.addBatch();
		pst.executeBatch();
		pst.close();
	}
	
}

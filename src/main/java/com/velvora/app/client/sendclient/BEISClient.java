/*
 * Sends one loan application to a remote service and turns the reply into a small result map.
 * sendApprovalInfo first gets a request from assemblingXmlHeader, with its fixed SysHead and
 * AppHead blocks, and then writes each applicant field into it. sendMessage serializes the
 * request, opens the exchange through CommunicationHelper to the host and port named by the BJURL
 * and BJPORT properties, and returns the raw reply bytes. sendApprovalInfo parses those bytes back
 * into a data object and copies the return code, return message and NoApply into the map. The
 * header must be built before the body fields are set.
 */
package com.velvora.app.client.sendclient;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.DateTools;
import com.velvora.are.util.DataConvert;
import com.velvora.bean.ApplicantInfo;
import com.velvora.impl.szpab.ei.EnvTools;
import com.bob.esb.beis.helper.communication.CommunicationHelper;
import com.bob.esb.beis.helper.impl.BEISHelperProvider;
import com.bob.esb.beis.msg.BEISMessage;
import com.bob.esb.beis.msg.BEISMessageFactory;
import com.bob.esb.beis.sdo.BEISDataFactory;
import com.bob.esb.beis.sdo.BEISDataObject;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class BEISClient {

	/**
	 * Returns a map holding RetCode, RetMsg and NoApply when the reply carries a data object. When
	 * no reply bytes come back, or the reply has no data object, the map is returned empty, so
	 * callers must allow for missing keys.
	 */
	@SuppressWarnings("null")
	public Map<String, String> sendApprovalInfo(ApplicantInfo info) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		// The service code goes only into SysHead's ServiceCode. The data object template and the
		// other header values are fixed inside assemblingXmlHeader, whatever code is passed.
		BEISDataObject beisDataObject = assemblingXmlHeader("LOAN1000003200");
		beisDataObject.setString("NoApply", info.getSerialNo());// 申请编号
		beisDataObject.setString("TypeBusiness", info.getBusinessType());// 产品机构号
		beisDataObject.setString("TypeGlobal", info.getCertType());// 证件类型(A00-居民身份证)
		beisDataObject.setString("IdGlobal", info.getCertId());// 证件号码
		beisDataObject.setString("NameClient", info.getCustomerName());// 借款人姓名
		beisDataObject.setString("DateApply", info.getApplicantTime());// 申请日期
		beisDataObject.setString("MsgLoanUse", info.getLoanPurpose());// 贷款用途(01-生产经营、02-购房、03-购车、04-个人教育、05-消费)
		beisDataObject.setString("MsgOtherUse", info.getOtherPurpose());// 贷款用途其他说明
																		// (主要用于”贷款用途”=”05-消费”时，继续细分消费用途)
		beisDataObject.setString("IdEmployee", info.getSaleManageJobNum());// 营销客户经理工号
		beisDataObject.setString("SubBranchId", info.getBranchNetwork());// 贷款网点号
		// The amount is written with setDouble, unlike most fields, which are written as strings.
		beisDataObject.setDouble("AmtApply", info.getBusinessSum());// 申请金额
		beisDataObject.setString("TermLoan", info.getLoanTerm());// 贷款期限
		beisDataObject.setString("TypeRepay", info.getMainReturnType());// 主还款方式(1-顺序等额、2-顺序等本、3-等额转等本、4-等本转等额、5-阶段性免息、6-按月付息到期还本、7-按季付息到期还本、8-按年付息到期还本、9-其它)
		beisDataObject.setString("TermRepay", info.getReturnPeriod());// 主还款期限
		beisDataObject.setString("Ccy", info.getCurrency());// 贷款币种(156-人民币)
		beisDataObject.setString("NoCardOrAcctPayer", info.getPaymentCardId());// 汇款卡号
		beisDataObject.setString("NameOpenBank", info.getAccountInsubBank());// 汇款卡开户所在行
		beisDataObject.setString("BankIdOpenPayee", info.getAccountInsubBankId());// 汇款卡开户行号
		beisDataObject.setString("AcctNamePayee", info.getGatheringName());// 收款户名
		beisDataObject.setString("AcctNoPayee", info.getGatheringCardId());// 收款卡号
		beisDataObject.setString("ModeInterest", info.getRateCode());// 利率代码
		beisDataObject.setString("FlagHouse", info.getLocalHouseFlag());// 是否购买本地房产
		beisDataObject.setString("TypeClient", info.getCustomerType());// 借款人类型(1-居民、2-非居民)
		beisDataObject.setString("FlagChild", info.getChildFlag());// 客户是否有子女标志
		beisDataObject.setString("Sex", info.getSex());// 性别
		// Only an empty birthday with an 18-character resident ID (Ind01) takes this branch. Otherwise
		// the birthday is sent as given, so an empty one stays empty and a null one is sent as null.
		if ("".equals(info.getBirthDay()) && "Ind01".equals(info.getCertType()) && info.getCertId() != null
				&& info.getCertId().length() == 18) {
			// Takes characters 6 to 13 (eight characters) of the resident ID, which hold the birth
			// date.
			String birthday = info.getCertId().substring(6, 14);
			// The slice is sent only after DateTools.turnEsbDate has converted it. The else branch
			// sends the stored birthday unchanged.
			String birth = DateTools.turnEsbDate(birthday);
			beisDataObject.setString("DateBirth", birth);// 出生日期(""-非PBOC客户则取送CIF的数据)
		} else {
			beisDataObject.setString("DateBirth", info.getBirthDay());// 出生日期(""-非PBOC客户则取送CIF的数据)
		}
		beisDataObject.setString("DateExpire", info.getCertificatedueDate());// 身份证到期日
		beisDataObject.setString("StatusMarriage", info.getMarriage());// 婚姻状况(10-未婚、20-已婚、30-初婚、40-再婚、50-复婚、60-丧偶、70-离婚)
		beisDataObject.setString("Education", info.getEduExperience());// 文化程度(10-博士研究生毕业、11-博士研究生肄业
																	// 、20-硕士研究生毕业、21-硕士研究生肄业、30-大学本科（学士）毕业、31-大学本科（学士）肄业、40-大学专科（专科）毕业、41-大学专科（专科）肄业、50-中专毕业、51-中专肄业、60-高中毕业、61-高中肄业、70-初中毕业、71-初中肄业）
		beisDataObject.setString("AddressAreaCert", info.getNativeAdd());// 身份证号归属地（行政区划代码，到县级行政区划代码）
		beisDataObject.setString("AddressCountryCitizen", info.getFamilyProvinces());// 户籍地址-省（区、镇）
		beisDataObject.setString("Flag1", info.getCustomerLocation());// 客户主要所在地情况
		beisDataObject.setString("CodeLiving", info.getFamilyStatus());// 居住情况
		beisDataObject.setString("CodePost", info.getResidentAddressZip());// 居住地址邮政编码
		beisDataObject.setString("NoAreaPhoneHome", info.getHouseArea());// 家庭电话区号
		beisDataObject.setString("NoPhoneHome", info.getFamilyTel());// 家庭电话
		beisDataObject.setString("NoPhone", info.getMobileTelePhone());// 移动电话
		beisDataObject.setString("FlagRegister", info.getIsCertTelePhone());// 手机号码有效标志
		beisDataObject.setString("Email", info.getEmailAdd());// 电子邮箱
		beisDataObject.setString("NameContactor", info.getHRContacts());// 人力联系人姓名
		beisDataObject.setString("NoPhoneContactor", info.getHRZone());// 人力电话区号
		beisDataObject.setString("NameCompany", info.getWorkCorp());// 工作单位
		beisDataObject.setString("NameDept", info.getDepartment());// 工作部门
		beisDataObject.setString("AdressCompany", info.getWorkAdd());// 工作地址
		beisDataObject.setString("CodePost1", info.getWorkZip());// 工作地址邮政编码
		beisDataObject.setString("NoAreaPhoneCompy", info.getCorpArea());// 单位电话区号
		beisDataObject.setString("NoPhoneCompy", info.getWorkTel());// 单位电话
		beisDataObject.setString("NoExtensionBusi", info.getCorpExtension());// 单位电话分机号
		beisDataObject.setString("TypeCompany", info.getWorkNature());// 工作单位性质
		beisDataObject.setString("Occupation", info.getOccupation());// 职业
		beisDataObject.setString("NameIndustry", info.getUnitKind());// 工作单位所属行业类别(A-G-农、林、牧、渔业、H-K-采矿业、制造业、电力、燃气及水的生产和供应业、建筑业、L-P-交通运输、仓储和邮政业、信息传输、计算机服务和软件业、批发和零售业、住宿和餐饮业、Q-S-房地产业、租赁和商务服务业、科学研究、技术服务和地质勘查业、教育、卫生、社会保障和社会福利业、T-U-文化、体育和娱乐业、公共管理和社会组织、国际组织)
		beisDataObject.setString("NamePosition", info.getHeadShip());// 行政职务(00-未知、10-高级领导、20-中级领导、30-一般员工)
		beisDataObject.setString("TypePosition", info.getTechPost());// 技术职称(00-未知、10-高级、20-中级、30-初级、)
		beisDataObject.setString("TermWork", info.getWorkBeginDate());// 本单位工作起始日期(YYYYMM)
		beisDataObject.setString("TermSetup", info.getIndustryAge());// 行业工龄
		beisDataObject.setString("NoPhone1", info.getFirstTel());// 第一登录电话号码
		beisDataObject.setString("AddressPost", info.getFirstEmail());// 第一登录邮箱
		// Monthly income is the second field written with setDouble.
		beisDataObject.setDouble("IncomeMonth", info.getMonthIncome());// 税后月收入
		beisDataObject.setString("AcctNoWeixin", info.getWeChatAccountNo());// 微信账号
		beisDataObject.setString("AcctNoQq", info.getQQAccountNo());// qq账号
		beisDataObject.setString("Flag", info.getOwningCar());// 是否拥有汽车
		beisDataObject.setString("NameContactor1", info.getFamilyName());// 直系亲属（联系人1）姓名
		beisDataObject.setString("CodeRelationship1", info.getFamilyRelationship());// 直系亲属（联系人1）关系代码(01-父亲、02-母亲
																					// 03-配偶、04-儿子、05-女儿、06-兄弟姐妹、07-朋友、08-其他)
		beisDataObject.setString("TextRemark1", info.getRemark1());// 直系亲属（联系人1）关系说明
		beisDataObject.setString("NoMobileContactor1", info.getFamilyMobileTelephone());// 直系亲属（联系人1）移动电话
		beisDataObject.setString("NoAreaPhone1", info.getKinsfolkCorpArea());// 直系亲属（联系人1）单位电话区号
		beisDataObject.setString("NoPhoneContactor1", info.getFamilyTelephone());// 直系亲属（联系人1）单位电话号码
		beisDataObject.setString("NameContactor2", info.getNoFamilyName());// 非直系亲属（联系人2）
		beisDataObject.setString("CodeRelationship2", info.getNoFamilyRelationship());// 非直系亲属（联系人2）关系代码
		beisDataObject.setString("TextRemark2", info.getRemark2());// 非直系亲属（联系人2）关系说明
		beisDataObject.setString("NoMobileContactor2", info.getNoFamilyMobileTelephone());// 非直系亲属（联系人2）移动电话
		beisDataObject.setString("NoAreaPhone2", info.getTelArea());// 非直系亲属（联系人2）单位电话区号
		beisDataObject.setString("NoPhoneContactor2", info.getNoFamilyTelephone());// 非直系亲属（联系人2）单位电话号码
		beisDataObject.setString("NameClient1", info.getEnterpCustomerName());// 企业客户名称
		beisDataObject.setString("TypeGlobal1", info.getEnterpCertType());// 公司证件类型
		beisDataObject.setString("IdGlobal1", info.getEnterpCertId());// 公司证件号码
		beisDataObject.setString("TypeClient1", info.getEnterpCustomerType());// 企业客户类型
		beisDataObject.setString("NoBusiLicense", info.getBusinessLicense());// 营业执照号码
		beisDataObject.setString("DateExpireGlobal", info.getExpiryDate());// 营业执照到期日
		beisDataObject.setString("NameBusi", info.getMainBusiness());// 主营业务
		beisDataObject.setString("CountPerson", info.getStaffNumber());// 员工人数
		beisDataObject.setString("DateSetup", info.getEnterpriseEstabDate());// 企业成立时间
		// Registered capital is the last field written with setDouble; every other field here is a
		// string.
		beisDataObject.setDouble("AmtReg", info.getRegisterCapital());// 注册资本
		beisDataObject.setString("NameOwer", info.getOperatingSiteOwnership());// 经营场所权属
		beisDataObject.setString("IdGlobalIc", info.getIdGloballc());// 证件有效期
		beisDataObject.setString("DateFrom", info.getIndustryStartDate());// 本行业起始日期
		// Blocks until CommunicationHelper returns. Any exception from sending propagates to the
		// caller instead of producing a map.
		byte[] message = sendMessage(beisDataObject);

		// Only a non-null reply is parsed; otherwise the map stays empty.
		if (message != null) {
			// The reply bytes are decoded with the same message factory that built the request.
			BEISMessage beisMessage = BEISMessageFactory.INSTANCE.createBEISMessage(message);
			System.out.println("resbeisMessage is:[" + beisMessage + "]");
			BEISDataObject respBEISDataObject = beisMessage.getBEISDataObject();
			if (respBEISDataObject != null) {
				// Both values default to "", so a reply without SysHead still yields RetCode ""
				// and RetMsg "".
				String retCode = "";
				String retMsg = "";
				BEISDataObject respBEISDataObjectSysHead = respBEISDataObject.getDataObject("SysHead");
				if (respBEISDataObjectSysHead != null) {

					BEISDataObject respBEISDataObjectRet = respBEISDataObjectSysHead.getDataObject("Ret");
					retCode = respBEISDataObjectRet.getString("RetCode");
					retMsg = respBEISDataObjectRet.getString("RetMsg");
				}
				// 相应的变量处理
				String NoApply = respBEISDataObject.getString("NoApply");
				
				map.put("RetCode", retCode);
				// Only the code "0000" replaces the server's text with the fixed success message.
				// Any other code, including "", keeps the RetMsg the server sent. For example, a
				// code of "0000" gives RetMsg "发送成功!", while "E001" gives whatever text the server
				// returned.
				if("0000".equals(retCode)){
					map.put("RetMsg", "发送成功!");
				}else{					
					map.put("RetMsg", retMsg);
				}
				// NoApply is read from the reply body, not from SysHead, so it may be null even
				// when RetCode is set.
				map.put("NoApply", NoApply);

			}
		}
		return map;
	}

	/**
	 * 组成XML报文头
	 * 
	 * @param serviceCode
	 * @return
	 * @throws Exception
	 */
	public static BEISDataObject assemblingXmlHeader(String serviceCode) throws Exception {
		// 创建BEISData
		BEISDataObject beisDataObject = BEISDataFactory.INSTANCE.create("loan.1000.0032.00.a2");
		// Every SysHead value is a constant except the service code, the transaction date and the
		// transaction time.
		BEISDataObject sysHead = beisDataObject.createDataObject("SysHead");
		sysHead.set("ServiceCode", serviceCode); // 请求的wsdl方法名
		sysHead.set("ConsumerId", "PUBKEY"); // 请求方渠道编号
		sysHead.set("ServiceScene", "02"); // 请求方服务类型
		sysHead.set("ModuleId", "CIF"); // 请求方子系统编号
		sysHead.set("ProgramId", "TCCX"); // 请求方自己程序模块编号
		// The consumer sequence number is a constant, so every request built here carries the same
		// value.
		sysHead.set("ConsumerSeqNo", "A500440100000870994"); // 请求方唯一流水号
		// The date comes from the configured business date with each "/" removed, so a
		// slash-separated date becomes a run of digits.
		sysHead.set("TranDate", SystemConfig.getBusinessDate().replaceAll("/", "")); // 请求方交易日期
		// The time comes from the system clock, as HHmmss, while the date comes from the business
		// date. The two need not refer to the same day.
		sysHead.set("TranTimestamp", DateTools.getDateTime(new Date(), "HHmmss")); // 请求方交易时间
		sysHead.set("MessageType", "1000"); // 消息类型 1000：第一版 2000：第二版
											// (1000版本中进行保留，暂时该域不进行处理)
		sysHead.set("MessageCode", "0032"); // 消息代码 (1000版本中进行保留，暂时该域不进行处理)
		sysHead.set("MenuCode", "1001");
		sysHead.set("As400TxMode", "0");
		sysHead.set("TranCode", "G006");

		// AppHead values are fixed constants, and ReversalSeqNo is sent as an empty string.
		BEISDataObject appHead = beisDataObject.createDataObject("AppHead");
		appHead.set("BranchId", "00301");
		appHead.set("AgentBranchId", "90003");
		appHead.set("UserId", "111");
		appHead.set("ReversalSeqNo", "");

		return beisDataObject;
	}

	/**
	 * 发送信息
	 * 
	 * @param beisDataObject
	 * @return 响应报文字节
	 * @throws Exception
	 */
	public static byte[] sendMessage(BEISDataObject beisDataObject) throws Exception {
		// Wraps the data object in a message and sets its envelope fields: area code, control bits
		// and original sender.
		BEISMessage beisMessage = BEISMessageFactory.INSTANCE.createBEISMessage(beisDataObject);
		beisMessage.setAreaCode("0000");
		beisMessage.setCtrlBits("20000000");
		beisMessage.setOrigSender("PUBKEY");

		// Registers the system key under the same id used for OrigSender. This happens before
		// getBytesMessage serializes the message.
		BEISHelperProvider.getBEISSecurityHelper().setSystemKey("PUBKEY", "CHANGEME".getBytes());
		System.out.println("beisMessage is:[" + beisMessage + "]");
		byte[] message = beisMessage.getBytesMessage();
		// new String(message) decodes the bytes with the platform default charset and is used only
		// for logging.
		System.out.println("message is:[" + new String(message) + "]");
		// The port goes through DataConvert.toInt from the BJPORT property. The host is the BJURL
		// property as given. The last three arguments are fixed for every call.
		return CommunicationHelper.sendMessage(message, EnvTools.getProperty("BJURL"), DataConvert
				.toInt(EnvTools.getProperty("BJPORT")), 100, 60 * 1000, 1024);
	}

}

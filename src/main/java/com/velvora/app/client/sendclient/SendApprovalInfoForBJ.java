/*
 * Builds one applicant record for a loan disbursement, submits it for approval through BEISClient,
 * and records the outcome. run reads the PutOutNo attribute and joins the disbursement, contract,
 * application and applicant tables in a single query. It translates local code values into the
 * codes the approval message carries and copies the remaining columns into an ApplicantInfo. The
 * filled object goes to sendApprovalInfo, and a RetCode of "0000" marks the disbursement row
 * approved and stores the returned NoApply value. The caller gets back the RetMsg text, or a fixed
 * error message when a runtime exception is caught.
 */
package com.velvora.app.client.sendclient;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.DateTools;
import com.velvora.account.util.NumberTools;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.bean.ApplicantInfo;
import com.velvora.biz.bizlet.Bizlet;

import java.util.HashMap;
import java.util.Map;

/**
 * Bizlet whose run method is the only entry point; its input is read from the PutOutNo attribute
 * rather than passed as a parameter.
 */
public class SendApprovalInfoForBJ extends Bizlet {

	/**
	 * Returns the RetMsg string rather than the map: the service's message on a normal reply, or
	 * the fixed fallback text after a RuntimeException. Checked exceptions are not caught here and
	 * propagate to the caller through the throws clause.
	 */
	@Override
	public Object run(Transaction Sqlca) throws Exception { 
		
		// Assigned either by the client reply or, after a RuntimeException, by the catch block;
		// the return statement reads RetMsg from whichever map is held at that point.
		Map<String, String> map = null;
		try {
			// The attribute is cast to String before conversion, so a non-String value fails here
			// with a ClassCastException, which the catch block turns into the fallback message.
			String serialNo = DataConvert.toString((String)this.getAttribute("PutOutNo"));
			System.out.println("出账流水号：" + serialNo);
			String sSql = "";
			// Declared outside the row loop and assigned only for recognised employee types, so an
			// unmatched type leaves it as the empty string, or as an earlier row's value if the
			// query returns several rows.
			String customerType = "";//客户大类，--101  01 工薪，02 经营 
			String loanPurpose = "";//借款用途
			String customerLocation = "";
			String familyStatus = "";//家庭人口数
			String retChnName = "";
			String branch="";//网点代码
			String manageoffice="";//管理机构
			String marriage=""; //婚姻状况
			//获取相关数据  单笔出账信息、征信主表信息以及发起往上续办审批，并保存	
			ASResultSet rs = null;
			
			// Each relative column is a scalar subquery that picks the ind_relative row with the
			// smallest serialno for this application, type '01' for the direct set and '02' for
			// the other set, so several relatives of one type collapse to that one row.
			// kinsfolkcorparea filters on BC.relativeserialno instead of ba.serialno, which the
			// join condition makes equal. workadd is the area name from getItemAllAreaCodeName
			// joined to the street text. The disbursement number is embedded as a literal with
			// single quotes doubled.
			sSql = 	" select ba.serialno,ba.businesstype,ii.certtype,ii.certid,ii.fullname,ii.spouseid, ii.inputdate,ba.purpose,"+
					" ba.purposetype,ba.otherpurpose,ba.partnermanagerid,bp.businesssum,bp.loanterm,bp.returntype, "+
					" bp.returnperiod,bp.currency,bp.deductaccno,ba.accountinsubbank,"+
					" ba.accountinsubbankid,bp.gatheringname, bp.gatheringcardid,ba.adjustratetype,"+
					" ii.localhouseflag,ii.employeetype,ii.personaltype,ii.childflag,ii.customerlocation, " + 
					" ii.sex,ii.birthday,ii.certificateduedate,ii.marriage,ii.eduexperience,ii.nativeadd,ii.familyprovinces,ii.familystatus,"+
					" ii.regioncode,ii.familyadd,ii.familyzip,ii.housearea,ii.familytel,ii.mobiletelephone,ii.iscerttelephone,ii.industrystartdate ,"+
					" ii.emailadd,ii.hrcontacts,ii.hrzone,ii.workcorp,ii.department," + 
					" getItemAllAreaCodeName('BJBankHKAreaCode',ii.WorkProvinces)||ii.workadd  as workadd,"+
					" ii.workzip,ii.corparea, ii.worktel,ii.corpextension,ii.worknature,ii.occupation,ii.unitkind,ii.headship,ii.posionlevel ,"+
					" ii.workbegindate,ii.industryage,ii.firsttel,ii.firstemail,ii.monthincome,ii.wechataccountno,ii.qqaccountno ,ii.owningcar,"+ 
					//直系亲属信息
					" (select name_relative from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = ba.serialno)) as familyname, "+
					" (select relationship from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = ba.serialno)) as familyrelationship,"+
					" (select remark from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = ba.serialno)) as remark1,"+
					" (select mobiletelephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = ba.serialno)) as familymobiletelephone,"+
					" (select telarea from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = BC.relativeserialno)) as kinsfolkcorparea,"+
					" (select telephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = ba.serialno)) as familytelephone,"+
					//非直系亲属信息
					" (select name_relative from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = ba.serialno)) as nofamilyname,"+
					" (select relationship from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = ba.serialno)) as nofamilyrelationship,"+
					" (select remark from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = ba.serialno)) as remark2,"+
					" (select telarea from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = ba.serialno)) as telarea, "+
					" (select mobiletelephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = ba.serialno)) as nofamilymobiletelephone,"+
					" (select telephone from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = ba.serialno)) as nofamilytelephone,"+
					
					"ii.enterpcustomername,ii.enterpcerttype, ii.enterpcertid,ii.businesslicense,ii.expirydate,ii.staffnumber,ii.registercapital,ii.operatingsiteownership,ii.MARRIAGE,ii.SPOUSENAME,ii.SPOUSEPHONE   " +
										" from ind_info ii ,business_putout bp,business_contract bc ,business_apply ba" +
										" where bp.contractserialno = bc.serialno " +
										" and bc.relativeserialno = ba.serialno" +
										" and ba.customerid = ii.customerid" +
										" and bp.serialno = '" + serialNo.replace("'", "''") +"'";
			
			rs = Sqlca.getASResultSet(sSql);
			// Stays null when the query returns no rows; with several rows each pass builds a
			// fresh object, so only the last row's values are sent.
			ApplicantInfo ai = null;
			
			while(rs.next()){
				ai = new ApplicantInfo();
				ai.setSerialNo(DataConvert.toString(rs.getString("serialno")));
				ai.setBusinessType(DataConvert.toString(rs.getString("businesstype")));
				ai.setCertType(DataConvert.toString(rs.getString("certtype")));//证件类型
				ai.setCertId(DataConvert.toString(rs.getString("certid")));
				ai.setCustomerName(DataConvert.toString(rs.getString("fullname")));
				ai.setApplicantTime(DataConvert.toString(rs.getString("inputdate")));
				String jykCode=DataConvert.toString(rs.getString("purpose"));
				// Several source purpose codes share one target, e.g. "10", "55" and "60" all
				// become "60". A code that matches no branch gets no setLoanPurpose call, so the
				// object keeps whatever value it already held.
				if(jykCode.equals("10")||jykCode.equals("55")||jykCode.equals("60"))
	    			ai.setLoanPurpose("60");
	    		else if(jykCode.equals("15"))        
					ai.setLoanPurpose("105");                  //保单质押
				else if(jykCode.equals("25"))
					ai.setLoanPurpose("110");                  //市民贷
				else if(jykCode.equals("20"))
					ai.setLoanPurpose("40");                   //汽车消费
				else if(jykCode.equals("40"))
					ai.setLoanPurpose("80");                   //医疗/保健/美容
				else if(jykCode.equals("30"))
						ai.setLoanPurpose("71");               //个人旅游
			    else if(jykCode.equals("35") || jykCode.equals("65"))  
			    	//信用卡贷款  /额度类：1-普通信用额度（老客）；2-急客通信用额度（新客）；
	    			 ai.setLoanPurpose("120");
			    else if(jykCode.equals("45")||
		    			 jykCode.equals("50")||
		    			 jykCode.equals("70"))
	    			 ai.setLoanPurpose("115");// 留学
	    		else if(jykCode.equals("85") ||
	    				jykCode.equals("90") )
	    			ai.setLoanPurpose("99"); //房屋装修
	    		else if(jykCode.equals("80"))
	    			ai.setLoanPurpose("87"); //结婚
				ai.setOtherPurpose(DataConvert.toString(rs.getString("otherpurpose")));
				ai.setSaleManageJobNum(DataConvert.toString(rs.getString("partnermanagerid")));
				// The amount is parsed to double and rounded to 6 decimal places; monthly income
				// and registered capital below follow the same pattern.
				ai.setBusinessSum(NumberTools.round(DataConvert.toDouble(rs.getString("businesssum")),6));
				ai.setLoanTerm(DataConvert.toString(rs.getString("loanterm")));
				ai.setMainReturnType(DataConvert.toString(rs.getString("returntype")));
				ai.setReturnPeriod(DataConvert.toString(rs.getString("returnperiod")));
				// Currency and the rate code are constants here and are not read from the row.
				ai.setCurrency("01");
				ai.setPaymentCardId(DataConvert.toString(rs.getString("deductaccno")));
				ai.setAccountInsubBank(DataConvert.toString(rs.getString("accountinsubbank")));
				ai.setAccountInsubBankId(DataConvert.toString(rs.getString("accountinsubbankid")));
				ai.setGatheringName(DataConvert.toString(rs.getString("gatheringname")));
				ai.setGatheringCardId(DataConvert.toString(rs.getString("gatheringcardid")));
				ai.setRateCode("02");//利率代码，批复利率代码：01-固定利率；02-浮动利率
				ai.setLocalHouseFlag(DataConvert.toString(rs.getString("localhouseflag")));
				//客户划分
				String employeeType  = DataConvert.toString(rs.getString("employeetype"));
				String personaltype = DataConvert.toString(rs.getString("personaltype"));
				// Only employee type "060" consults personaltype; e.g. "060" with "040" gives
				// "04", while "060" with any other personal type leaves customerType unchanged.
				if(employeeType.equals("020")){  //工薪族
					customerType = "01"; //普通工薪
				}else if(employeeType.equals("010")){
					customerType = "02"; //私营企业主
				}else if(employeeType.equals("060")){
					if(personaltype.equals("030") ){
						customerType = "03";  //个体工商户
					}else if(personaltype.equals("040")){
						customerType = "04"; //小微
					}else if(personaltype.equals("050")){
						customerType = "05"; //合伙人
					}	
				}
				ai.setCustomerType(customerType);
				ai.setChildFlag(DataConvert.toString(rs.getString("childflag")));
				ai.setSex(DataConvert.toString(rs.getString("sex")));
				ai.setBirthDay(DataConvert.toString(rs.getString("birthday")));
				ai.setCertificatedueDate(DataConvert.toString(rs.getString("certificateduedate")));
				
				// Marital code "22" is folded into "20"; every other code passes through
				// unchanged.
				marriage=DataConvert.toString(rs.getString("marriage"));
				if(marriage.equals("22")){
					marriage="20";
				}
				ai.setMarriage(marriage);
				ai.setEduExperience(DataConvert.toString(rs.getString("eduexperience")));
				ai.setFamilyProvinces(DataConvert.toString(rs.getString("familyprovinces")));
				//拟签约机构，网点名称
				String customerLocation1=DataConvert.toString(rs.getString("customerlocation"));
				// Only "010" and "020" set a location; any other value, including empty, makes no
				// setter call.
				if(customerLocation1.equals("010")){
					ai.setCustomerLocation("1");//机构所在地（行内）
				}else if(customerLocation1.equals("020")){	
					ai.setCustomerLocation("2");//机构所在地（行外）
				}
				//户籍/国籍
				ai.setNativeAdd(DataConvert.toString(rs.getString("nativeadd")));
				//家庭状况
				familyStatus = DataConvert.toString(rs.getString("familystatus"));
				// Remaps family-status codes, e.g. "4" becomes "5" and "5" becomes "3". Codes
				// outside "1" to "6", including the empty string, pass through unchanged.
				if("1".equals(familyStatus) || "2".equals(familyStatus)){
					familyStatus = "1";//其他
				}else if("3".equals(familyStatus)){
					familyStatus = "2"; //自有
				}else if("5".equals(familyStatus)){
					familyStatus = "3";
				}else if("6".equals(familyStatus)){
					familyStatus = "4";
				}else if("4".equals(familyStatus)) {
					familyStatus = "5";
				}
				ai.setFamilyStatus(familyStatus);
				//居住邮编
				ai.setResidentAddressZip(DataConvert.toString(rs.getString("familyzip")));
				//房屋面积
				ai.setHouseArea(DataConvert.toString(rs.getString("housearea")));	
				//住宅电话
				ai.setFamilyTel(DataConvert.toString(rs.getString("familytel")));
				//手机号码
				ai.setMobileTelePhone(DataConvert.toString(rs.getString("mobiletelephone")));
				//是否联系电话
				ai.setIsCertTelePhone(DataConvert.toString(rs.getString("iscerttelephone")));
				//电子邮箱
				ai.setEmailAdd(DataConvert.toString(rs.getString("emailadd")));
				//人力资源联系人
				ai.setHRContacts(DataConvert.toString(rs.getString("hrcontacts")));
				//人力资源联系人电话，最多取15位
				if(DataConvert.toString(rs.getString("hrzone")).length() > 15){
					// An 18-character value keeps only characters 0 to 14; the column is read and
					// converted again in each branch.
					ai.setHRZone(DataConvert.toString(rs.getString("hrzone")).substring(0, 15));
				}else{
					ai.setHRZone(DataConvert.toString(rs.getString("hrzone")));
				}
				//工作单位全称
				ai.setWorkCorp(DataConvert.toString(rs.getString("workcorp")));
				//部门
				ai.setDepartment(DataConvert.toString(rs.getString("department")));
				//单位地址常住地址
				ai.setWorkAdd(DataConvert.toString(rs.getString("workadd")));
				//单位地址邮编
				ai.setWorkZip(DataConvert.toString(rs.getString("workzip")));
				//单位电话区号
				ai.setCorpArea(DataConvert.toString(rs.getString("corparea")));
				//单位电话号码
				ai.setWorkTel(DataConvert.toString(rs.getString("worktel")));
				//单位电话分机号
				ai.setCorpExtension(DataConvert.toString(rs.getString("corpextension")));				
				
				//单位性质		
				String worknature = DataConvert.toString(rs.getString("worknature"));
				// "10" and "50" map to themselves, while "40", "90" and "99" collapse to "90". Any
				// unlisted code such as "20" is sent unchanged.
				if("80".equals(worknature)){
					worknature="40";
				}else if("10".equals(worknature)){
					worknature="10";
				}else if("30".equals(worknature)){
					worknature="60";
				}else if("50".equals(worknature)){
					worknature="50";
				}else if("40".equals(worknature) || "90".equals(worknature) || "99".equals(worknature)){
					worknature="90";
				}
				ai.setWorkNature(worknature);
				
				//职业
				String occupation=DataConvert.toString(rs.getString("occupation"));
				// Letter codes are grouped into five target codes, e.g. "C" gives "11" and "Q"
				// gives "29". An unlisted letter such as "S" is sent unchanged.
				if("A".equals(occupation) || "B".equals(occupation) || 
						"C".equals(occupation) ||"D".equals(occupation) || 
						"E".equals(occupation) ||"H".equals(occupation) ||"I".equals(occupation)){
					occupation="11";
				}else if("J".equals(occupation)){
					occupation="19";
				}else if("K".equals(occupation)){
					occupation="20";
				}else if("N".equals(occupation)){
					occupation="21";
				}else if("R".equals(occupation)||"F".equals(occupation) || 
						"G".equals(occupation) ||"L".equals(occupation) || 
						"M".equals(occupation) ||"O".equals(occupation) ||"P".equals(occupation)||"Q".equals(occupation)){
					occupation="29";
				}
				ai.setOccupation(occupation);
				//所属行业
				String unitKind=DataConvert.toString(rs.getString("unitkind"));
				// Each HYnn code maps to one letter from A to T, e.g. "HY06" gives "E"; unknown
				// codes pass through unchanged.
				if("HY14".equals(unitKind)){
					unitKind="A";
				}else if("HY15".equals(unitKind)){
					unitKind="B";
				}else if("HY16".equals(unitKind)){
					unitKind="C";
				}else if("HY17".equals(unitKind)){
					unitKind="D";
				}else if("HY06".equals(unitKind)){
					unitKind="E";
				}else if("HY07".equals(unitKind)){
					unitKind="F";
				}else if("HY04".equals(unitKind)){
					unitKind="G";
				}else if("HY18".equals(unitKind)){
					unitKind="H";
				}else if("HY05".equals(unitKind)){
					unitKind="I";
				}else if("HY19".equals(unitKind)){
					unitKind="J";
				}else if("HY08".equals(unitKind)){
					unitKind="K";
				}else if("HY03".equals(unitKind)){
					unitKind="L";
				}else if("HY09".equals(unitKind)){
					unitKind="M";
				}else if("HY02".equals(unitKind)){
					unitKind="N";
				}else if("HY10".equals(unitKind)){
					unitKind="O";
				}else if("HY01".equals(unitKind)){
					unitKind="P";
				}else if("HY11".equals(unitKind)){
					unitKind="Q";
				}else if("HY12".equals(unitKind)){
					unitKind="R";
				}else if("HY13".equals(unitKind)){
					unitKind="S";
				}else if("HY20".equals(unitKind)){
					unitKind="T";
				}
				// The mapped letter is stored here and reused for setMainBusiness further down, so
				// this mapping must stay ahead of that call. Below, workbegindate is multiplied by
				// 12 before sending, e.g. 5 becomes "60".
				ai.setUnitKind(unitKind);
				//单位负责人
				ai.setHeadShip(DataConvert.toString(rs.getString("headship")));
				//现任职务
				ai.setTechPost(DataConvert.toString(rs.getString("posionlevel")));
				//参加工作（月）
				ai.setWorkBeginDate(Integer.toString(DataConvert.toInt(rs.getString("workbegindate"))*12));
				//本行业从业年限
				ai.setIndustryAge(DataConvert.toString(rs.getString("industryage")));
				//目前主要经营地
				ai.setFirstTel(DataConvert.toString(rs.getString("firsttel")));
				//首要经营地邮箱
				ai.setFirstEmail(DataConvert.toString(rs.getString("firstemail")));
				//月收入
				ai.setMonthIncome(NumberTools.round(DataConvert.toDouble(rs.getString("monthincome")),6));
				//客户微信号
				ai.setWeChatAccountNo(DataConvert.toString(rs.getString("wechataccountno")));
				//客户QQ
				ai.setQQAccountNo(DataConvert.toString(rs.getString("qqaccountno")));
				//拥有车辆
				ai.setOwningCar(DataConvert.toString(rs.getString("owningcar")));	
				
				// Reads the marriage column again in raw form, so both "20" and "22" are tested
				// here even though the earlier copy folded "22" into "20".
				String MARRIAGE=DataConvert.toString(rs.getString("MARRIAGE"));
				String SPOUSENAME=DataConvert.toString(rs.getString("SPOUSENAME"));
				String SPOUSEPHONE=DataConvert.toString(rs.getString("SPOUSEPHONE"));
				// When the applicant is married and has a non-empty spouse name, the spouse
				// replaces the subquery-chosen direct relative with relationship "0301", and "0"
				// is sent as both the area code and the work phone. Otherwise all six
				// direct-relative fields come from the subqueries. SPOUSEPHONE is sent as read,
				// even when empty.
				if(("20".equals(MARRIAGE)||"22".equals(MARRIAGE))&&!"".equals(SPOUSENAME)){
					//直系亲属名称
					ai.setFamilyName(SPOUSENAME);
					//直系亲属关系 01-父子 02-母子 03-子女 04-兄弟 05-父女 0301-配偶
					ai.setFamilyRelationship("0301");
					//直系亲属备注
					ai.setRemark1("配偶");
					//直系亲属手机
					ai.setFamilyMobileTelephone(SPOUSEPHONE);
					//直系亲属单位电话区号
					ai.setKinsfolkCorpArea("0");
					//直系亲属单位电话号码
					ai.setFamilyTelephone("0");
				}else {
					//直系亲属名称
					ai.setFamilyName(DataConvert.toString(rs.getString("familyname")));
					//直系亲属关系 01-父子 02-母子 03-子女 04-兄弟 05-父女 0301-配偶
					ai.setFamilyRelationship(DataConvert.toString(rs.getString("familyrelationship")));
					//直系亲属备注
					ai.setRemark1(DataConvert.toString(rs.getString("remark1")));
					//直系亲属手机
					ai.setFamilyMobileTelephone(DataConvert.toString(rs.getString("familymobiletelephone")));
					//直系亲属单位电话区号
					ai.setKinsfolkCorpArea(DataConvert.toString(rs.getString("kinsfolkcorparea")));
					//直系亲属单位电话号码
					ai.setFamilyTelephone(DataConvert.toString(rs.getString("familytelephone")));
				}
				//非直系亲属名称
				ai.setNoFamilyName(DataConvert.toString(rs.getString("nofamilyname")));
				//非直系亲属关系 06-同事朋友 07-邻居朋友  08-借款介绍人
				ai.setNoFamilyRelationship(DataConvert.toString(rs.getString("nofamilyrelationship")));
				//非直系亲属关系备注
				ai.setRemark2(DataConvert.toString(rs.getString("remark2")));
				//非直系亲属手机
				ai.setNoFamilyMobileTelephone(DataConvert.toString(rs.getString("nofamilymobiletelephone")));
				//非直系亲属单位电话号码
				ai.setNoFamilyTelephone(DataConvert.toString(rs.getString("nofamilytelephone")));
				//非直系亲属单位电话区号
				ai.setTelArea(DataConvert.toString(rs.getString("telarea")));
				//企业客户名称
				ai.setEnterpCustomerName(DataConvert.toString(rs.getString("enterpcustomername")));
				//证件类型
				ai.setEnterpCertType(DataConvert.toString(rs.getString("enterpcerttype")));
				//证件号码
				ai.setEnterpCertId(DataConvert.toString(rs.getString("enterpcertid")));
				//企业客户身份  0117-一般企业客户
				ai.setEnterpCustomerType("0117");
				//营业执照号码
				ai.setBusinessLicense(DataConvert.toString(rs.getString("businesslicense")));
				//营业执照有效期
				ai.setExpiryDate(DataConvert.toString(rs.getString("expirydate")));
				//主要行业代码（按工信部）--和所属行业一样
				ai.setMainBusiness(unitKind);
				//员工个数
				ai.setStaffNumber(DataConvert.toString(rs.getString("staffnumber")));
				// industryage is negated and passed with unit "Y" to getRelativeDate from the
				// system business date; e.g. an industry age of 3 gives the business date shifted
				// by -3. Every other employee type gets an empty establishment date.
				if(employeeType.equals("060")){  //个体户，成立日期等于当前日期减行业从业年限年
					int month=-DataConvert.toInt(rs.getString("industryage"));
					ai.setEnterpriseEstabDate(DateTools.getRelativeDate(SystemConfig.getBusinessDate(), "Y", month));
				}else{              //其它为空
					ai.setEnterpriseEstabDate("");
				}
				//注册资本
				ai.setRegisterCapital(NumberTools.round(DataConvert.toDouble(rs.getString("registercapital")),6));
				// 经营场地所有权
				ai.setOperatingSiteOwnership(DataConvert.toString(rs.getString("operatingsiteownership")));
				//配偶身份证
				ai.setIdGloballc(DataConvert.toString(rs.getString("spouseid")));
				//本行业开始时间
				ai.setIndustryStartDate(DataConvert.toString(rs.getString("industrystartdate")));
			}
			rs.close();
			
			BEISClient client = new BEISClient();
			// Receives whatever ai holds after the loop, including null when no row matched. The
			// reply map is read for RetCode, RetMsg and, on success, NoApply.
			map = client.sendApprovalInfo(ai);
			
			//回写审批状态
			if("0000".equals(map.get("RetCode"))){
				// Runs only on RetCode "0000". It sets Approve_Status to '1' and stores NoApply in
				// uplserialno, with both literals quote-escaped like the select. Other return
				// codes leave the row untouched, and only the message is returned.
				sSql = "update Business_PutOut set Approve_Status = '1',uplserialno = '"+String.valueOf(map.get("NoApply")).replace("'", "''") +"' where serialno = '"+serialNo.replace("'", "''")+"'";
				Sqlca.executeSQL(sSql);
			}
			System.out.println("返回信息：" + map.get("RetMsg"));
		} catch (RuntimeException e){
			//返回值
			map = new HashMap<String, String>();
			// Replaces any partial reply with a map holding only the fallback RetMsg, so the
			// caller receives text instead of the exception; the stack trace is printed to
			// standard error.
			map.put("RetMsg", "后台报错,请联系管理员!");
			e.printStackTrace();
		}
		// Only RetMsg leaves the method; RetCode and NoApply are used solely for the update above.
		return map.get("RetMsg");
	}
	
}

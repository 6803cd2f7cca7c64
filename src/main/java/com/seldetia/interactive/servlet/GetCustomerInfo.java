/*
 * Answers a lookup for one field-survey task. It takes applyNo from the request JSON and runs a
 * fixed chain of queries on a connection of its own: the survey's tasks, the related business
 * application, the individual's profile and the application's contacts, each keyed by a value an
 * earlier step produced. Scalar results go into one flat map with code "00", and the contacts,
 * plus a spouse entry when both spouse fields are set, go into a contactsList array. When no
 * customer id is found, the map carries only code "01" and a message. The connection is
 * disconnected in a finally block before the JSON is built.
 */
package com.seldetia.interactive.servlet;

import com.velvora.account.util.StringTools;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.JSONTransaction;
import com.velvora.impl.szpab.interfaces.IJSONExecuteUnit;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements IJSONExecuteUnit, so the framework calls execute; all of the work is in handel.
 */
public class GetCustomerInfo implements IJSONExecuteUnit {

	/**
	 * handel gets its connection from StringTools.getSqlca, so jsonTransaction and sqlc take no
	 * part in the lookup.
	 */
	@Override
	public JSONObject execute(JSONObject object, JSONTransaction jsonTransaction,Transaction sqlc) throws Exception {
		return handel(object);
	}
	
	/**
	 * Each later query depends on strings filled by an earlier one, so the order of the blocks
	 * below must be kept. Only RuntimeException is turned into a code "01" reply; a checked
	 * exception from the data layer leaves this method after the finally block has closed the
	 * result sets and disconnected.
	 */
	public JSONObject handel(JSONObject object) throws Exception{
		Map<String,Object> returnMap = new HashMap<String, Object>(); 
		String channeName = "";
		String applyNo = "";//调查编号
			// Scans every key rather than reading applyNo directly, so a request without applyNo
			// leaves it as "" instead of throwing.
			Iterator it=object.keys();
			while(it.hasNext()){
				String keyStr=it.next().toString();
				if(object.get(keyStr)==null){
					continue;
				}
				
				if("userId".equals(keyStr)){
					DataConvert.toString(object.getString(keyStr));
				}else if("applyNo".equals(keyStr)){
					applyNo = DataConvert.toString(object.getString(keyStr));
				}
			}
			
		// This connection belongs to this call and must reach Sqlca.disConnect in the finally
		// block below, which is why every query runs inside the try.
		Transaction Sqlca = StringTools.getSqlca();
		String clientType = "";//客户类型
		ASResultSet rss = null;
		ASResultSet rs = null;
		// Money values get exactly two decimals and no forced integer digit: 50000 gives
		// "50000.00", 1234.5 gives "1234.50" and 0.5 gives ".50".
		DecimalFormat df = new DecimalFormat("#.00");
		//返回参数
		try
		{
			//转义单引号,防止SQL注入
			String safeApplyNo = applyNo.replace("'", "''");
			//关联申请号
			String relativeSerialNo = DataConvert.toString(Sqlca.getString("select relativeserialno from fieldsurvey_info where  serialno= '"+safeApplyNo+"'"));
			
			//触发时间
			String triggerTime = "";
			//预约调查时间
			String appointTime = "";
			
			//客户经理机构号
			String operateOrgId = "";
			//调查经理姓名
			String surveyManager = "";
			// Returns one row per phase '0010' task of this survey, with safeApplyNo (each quote
			// doubled, so a'b becomes a''b) placed inside quoted literals twice. OPERATEORGID is
			// the org name of the newest phase '0020' task (highest serialno) when the flow object
			// is in phase '0015', and otherwise the phase '0010' task's own org name.
			// SURVEYMANAGER is the user of the newest phase '0020' task. begintime and
			// planinvestime become triggerTime and appointTime.
			rss = Sqlca.getASResultSet(" select (case when fo.PhaseNo='0015' then ( select orgname from FLOW_TASK ft where ft.serialno=(select max(ft2.serialno) from FLOW_TASK ft2 where  ft2.objectno= fo.ObjectNo and ft2.OBJECTTYPE ='FieDsurveyType' and ft2.PHASENO='0020') ) else ft.OrgName end ) as OPERATEORGID, "
					+" (select username from flow_task where serialno = (select max(serialno) from flow_task where objectNo = '"+safeApplyNo+"' and ObjectType = 'FieDsurveyType' and PhaseNo = '0020')) as  SURVEYMANAGER, "
					+" ft.begintime,fi.planinvestime from fieldsurvey_info fi,flow_task ft,FLOW_OBJECT fo  where fi.serialno = ft.objectno and fi.serialno = fo.objectno and fo.objecttype = 'FieDsurveyType' and ft.objecttype= 'FieDsurveyType' and ft.phaseno = '0010' and fi.serialno = '"+safeApplyNo+"'" );
			// If several rows match, each pass overwrites the four values, so the last row read
			// wins; with no rows, all four stay "".
			while(rss.next()){
						triggerTime = DataConvert.toString(rss.getString("begintime"));
						appointTime = DataConvert.toString(rss.getString("planinvestime"));
						operateOrgId = DataConvert.toString(rss.getString("OPERATEORGID"));
						surveyManager = DataConvert.toString(rss.getString("SURVEYMANAGER"));
					}
			// Closed here because rss is reused for the next query; the finally block only sees
			// whichever result set rss holds last.
			if(rss != null) rss.close();
			//客户信息
			String clientNo = "";
			String loanMoney = "";//借款金额
			String productType = "";//产品类型
			String loanTime = "";//贷款期限
			String source = "";//客户来源  渠道名称
			String operatorType = "";//合作方名称
			String userName = "";//客户经理
			String primaryProduct = "";//主推产品
			//业务信息
			String businessPos = "";//职务
			String workAddBelongOrg = "";//工作地点所属机构
			// Reads the application whose serialno is relativeSerialNo, the value fieldsurvey_info
			// stores for this survey. CustomerId from this row becomes clientNo, which keys the
			// profile query and decides success at the end. Several columns pass through database
			// functions (getItemName, getOrgName, getbusinessname, getchannelname, getsellername),
			// and their text is returned unchanged.
			rss = Sqlca.getASResultSet(" select getItemName('HaveNot', (select b.POSTTITLE from ind_info b where ba.customerid =b.customerid )) as POSTTITLE, getOrgName(ba.WORKADDBELONGORG) as WORKADDBELONGORG, ba.CustomerId,"+
					" ba.BusinessSum,getbusinessname(ba.BusinessType) as BusinessTypeName,ba.LoanTerm,getchannelname(ba.channel) as ChannelName,(select cltypename from cl_info_p where lineid = ba.lineid ) as LineName," +
					" getsellername(operateuserid) as operateuserName,PRIMARYPRODUCT from business_apply ba where ba.serialno = '"+relativeSerialNo+"'");
			while(rss.next()){
				clientNo = DataConvert.toString(rss.getString("CustomerId"));
				// BusinessSum is converted to a double and printed with df, so a stored 8000 comes
				// back as "8000.00" in applicationAmount.
				loanMoney = df.format(DataConvert.toDouble(rss.getString("BusinessSum")));
				productType = DataConvert.toString(rss.getString("BusinessTypeName"));
				loanTime = DataConvert.toString(rss.getString("LoanTerm"));
				source = DataConvert.toString(rss.getString("ChannelName"));
				operatorType = DataConvert.toString(rss.getString("LineName"));
				userName = DataConvert.toString(rss.getString("operateuserName"));
				primaryProduct = DataConvert.toString(rss.getString("PRIMARYPRODUCT"));
				businessPos = DataConvert.toString(rss.getString("POSTTITLE"));
				workAddBelongOrg = DataConvert.toString(rss.getString("WORKADDBELONGORG"));
				
			}
			if(rss != null) rss.close();
			//客户身份证号码
			String companyOfficer = "";
			String certificateType = "";//证件类型
			String fatwaArea = "";//户口地
			String marriageStatus = "";//婚姻状况
			String residenceType = "";//户口类型
			String nationality = "";//学历
			String companyLegalPerson = "";//		姓名
			String companyGender = "";//			性别
			String companyWorkUnits = "";//		工作单位
			String workingProperty = "";//			工作单位性质
			String departmentType = "";//	部门
			String postAndTitle = "";//			职务职称
			String employeeType = "";//				客户类型
			String creditClientType = "";//		定价客户类型
			String startIndustryWorkingDate = "";//开始工作时间
			String industryWorkAge = "";//			行业年限
			String companyWorkCity = "";//			单位所在地
			String companyDetailAddr = "";//		单位详细地址
			String companyTel = "";//			单位电话号码
			String hrphonenumber = "";//客户手机号
			String isBuyHouse = "";//			所在城市是否有物业
			String kbsInMonthly = "";//			客户月收入
			String familyStatus = "";//		居住情况
			String childFlag = "";//			是否有子女
			String familyCity = "";//				家庭所在地
			String familyDetailAddr = "";//		家庭详细地址
			String spouseName = "";//			配偶姓名
			String spousePhone = "";//		配偶手机号
			String companyContractName = "";//	单位联系人姓名
			String companyPhoneNumber = "";//	单位联系人电话
			String houseFlag = "";//		所在城市是否有自有住房
			String detailedHouseAdd = "";//			住房详细地址
			String houseProvinces = "";//			住房地址
			String nickName = "";//曾用名
			String providentFund = "";//公积金
			String enroll = "";
			String takenCase = "";//涉案情况
			// Loads the individual's profile by clientNo; when the application query matched
			// nothing, clientNo is still "" here. WorkTel is joined in SQL as Worktel, a dash and
			// corpextension.
			rss = Sqlca.getASResultSet(" select ii.certid,getcertname(ii.certtype) as CertName,ii.NativeAdd,getitemname('Marriage',ii.Marriage) as Marriage, "
					+" getitemname('CustomerLocation',ii.CustomerLocation) as CustomerLocation,getitemname('EduExperience',ii.EDUEXPERIENCE) as EduExperience,ii.FullName,"
					+" getitemname('Sex',ii.sex) as Sex,ii.WorkCorp,getitemname('WorkNature',ii.worknature) as WorkNature,"
					+" ii.Department,ii.HeadShip  as HeadShip,getitemname('NewCustomerType',ii.employeetype) as NewCustomerType,getitemname('PriceType',ii.CreditCustomerType) as CreditCustomerType,"
					+" ii.WorkBeginDate,ii.IndustryAge,getItemAllAreaCodeName('AreaCode', ii.WorkProvinces) as WorkProvinces,ii.Workadd,ii.Worktel||'-'||ii.corpextension as WorkTel,"
					+" ii.mobiletelephone,getitemname('HaveNot', ii.LocalHouseFlag) as LocalHouseFlag,ii.MonthIncome,getitemname('FamilyStatus',ii.Familystatus) as FamilyStatus,"
					+" getitemname('HaveNot', ii.Childflag) as ChildFlag,getItemAllAreaCodeName('AreaCode',ii.FamilyProvinces) as FamilyProvinces,ii.FamilyAdd,"
					+" ii.Hrcontacts,ii.Hrzone,getitemname('HaveNot', ii.HouseFlag) as HouseFlag,getItemAllAreaCodeName('AreaCode',ii.HouseProvinces) as HouseProvinces,"
					+" ii.DetailedHouseAdd,ii.SpouseName,ii.Marriage,ii.SpousePhone,ii.UsedName,getitemname('YesNo',ii.ProvidentFund) as ProvidentFund,"
					+" getitemname('YesNo',ii.Enroll) as Enroll,getitemname('TakenCase',ii.Takencase) as Takencase from ind_info ii where ii.customerid = '"+clientNo+"'");
			while(rss.next()){
					
					 // Several variable names do not follow their columns: companyOfficer holds
					 // certid, companyLegalPerson holds FullName, nationality holds EduExperience
					 // and fatwaArea holds NativeAdd. The keys written to returnMap further down
					 // follow the columns.
					 companyOfficer = DataConvert.toString(rss.getString("certid"));//证件号码
					 certificateType = DataConvert.toString(rss.getString("CertName"));//证件类型
					 nickName = DataConvert.toString(rss.getString("UsedName"));//曾用名
					 providentFund = DataConvert.toString(rss.getString("ProvidentFund"));//公积金
					 enroll = DataConvert.toString(rss.getString("Enroll"));
					 takenCase = DataConvert.toString(rss.getString("Takencase"));//涉案情况
					 fatwaArea = DataConvert.toString(rss.getString("NativeAdd"));//户口地
					 marriageStatus = DataConvert.toString(rss.getString("Marriage"));//婚姻状况
					 residenceType = DataConvert.toString(rss.getString("CustomerLocation"));//户口类型
					 nationality = DataConvert.toString(rss.getString("EduExperience"));//学历
					 companyLegalPerson = DataConvert.toString(rss.getString("FullName"));//姓名
					 companyGender = DataConvert.toString(rss.getString("Sex"));//性别
					 companyWorkUnits = DataConvert.toString(rss.getString("WorkCorp"));//工作单位
					 workingProperty = DataConvert.toString(rss.getString("WorkNature"));//单位性质
					 departmentType = DataConvert.toString(rss.getString("Department"));//部门
					 postAndTitle = DataConvert.toString(rss.getString("HeadShip"));//职务职称
					 employeeType = DataConvert.toString(rss.getString("NewCustomerType"));//客户类型
					 creditClientType = DataConvert.toString(rss.getString("CreditCustomerType"));//定价客户类型
					 startIndustryWorkingDate = DataConvert.toString(rss.getString("WorkBeginDate"));//工作开始时间
					 industryWorkAge = DataConvert.toString(rss.getString("IndustryAge"));//单位行业年限
					 companyWorkCity = DataConvert.toString(rss.getString("WorkProvinces"));//单位地址
					 companyDetailAddr = DataConvert.toString(rss.getString("Workadd"));//单位详细地址
					 companyTel = DataConvert.toString(rss.getString("WorkTel"));//单位电话
					 hrphonenumber = DataConvert.toString(rss.getString("mobiletelephone"));//客户手机号
					 isBuyHouse = DataConvert.toString(rss.getString("LocalHouseFlag"));//所在城市是否有物业
					 // Monthly income is formatted the same way as the loan amount, so 6500
					 // becomes "6500.00".
					 kbsInMonthly = df.format(DataConvert.toDouble(rss.getString("MonthIncome")));
					 familyStatus = DataConvert.toString(rss.getString("FamilyStatus"));//居住情况
					 childFlag = DataConvert.toString(rss.getString("ChildFlag"));//是否有孩子
					 familyCity = DataConvert.toString(rss.getString("FamilyProvinces"));//家庭所在地
					 familyDetailAddr = DataConvert.toString(rss.getString("FamilyAdd"));//家庭详细地址
					 companyContractName = DataConvert.toString(rss.getString("Hrcontacts"));//单位联系人
					 companyPhoneNumber = DataConvert.toString(rss.getString("Hrzone"));//单位联系人电话
					 houseFlag = DataConvert.toString(rss.getString("HouseFlag"));//所在城市是否有自由住房
					 houseProvinces = DataConvert.toString(rss.getString("HouseProvinces"));//住房所在地
					 detailedHouseAdd = DataConvert.toString(rss.getString("DetailedHouseAdd"));//住房详细地址
					 spouseName = DataConvert.toString(rss.getString("SpouseName"));//配偶姓名
					 spousePhone = DataConvert.toString(rss.getString("SpousePhone"));//配偶电话
				}
			// Closed before the contacts query; that query uses the separate variable rs, and the
			// finally block closes both.
			if(rss != null) rss.close();
			//联系人信息
			String typeRelative1 = "";
			String nameRelative1 = "";
			String telarea1 = "";
			String telephone1 = "";
			String typeRelative2 = "";
			String nameRelative2 = "";
			String telarea2 = "";
			String telephone2 = "";
			String tellAreaTelephone1 = "";
			rs = null;
			// Reads the contacts linked to the application: TYPE_RELATIVE comes back as
			// familyrelationship, the looked-up name as RELATIONSHIP, and the landline already
			// joined as area, dash and number.
			rs = Sqlca.getASResultSet(" select  TELAREA||'-'||TELEPHONE as TELAREATELEPHONE ,NAME_RELATIVE,TELAREA,TELEPHONE,TYPE_RELATIVE as familyrelationship,"
					+" bir.MOBILETELEPHONE,getitemname('GetRelation',bir.RELATIONSHIP) as RELATIONSHIP   from ind_relative bir where bir.objectno = '"+relativeSerialNo+"'"+"");
			// Each item is a map with the same four keys, relativeName, relationShip,
			// mobileTelephone and relation, whether it comes from a contact's landline, a
			// contact's mobile or the spouse.
			List<Map<String,Object>> contactslist = new ArrayList();
			while(rs.next()){
				Map<String,Object> contacts = new HashMap<String, Object>(); 
					String relativeName = DataConvert.toString(rs.getString("NAME_RELATIVE"));//联系人姓名
					String relationShip = DataConvert.toString(rs.getString("familyrelationship"));//联系人关系
					String mobileTelephone = DataConvert.toString(rs.getString("MOBILETELEPHONE"));//联系人电话
					String relation = DataConvert.toString(rs.getString("RELATIONSHIP"));//关系
					
					
					//去除家庭固定电话号码TELARETELEPHONE为空的记录
					String telaretelephone = DataConvert.toString(rs.getString("TELAREATELEPHONE"));//固定电话
					String telarea = DataConvert.toString(rs.getString("TELAREA"));//固定电话区号
					String telephone = DataConvert.toString(rs.getString("TELEPHONE"));//家庭电话
					// Spaces are stripped only for the test below. With TELAREA "123" and
					// TELEPHONE " ", the number becomes "" and no landline entry is made. "123"
					// and "4 5" pass and add an entry holding the unstripped "123-4 5".
					String telAreaTel = telarea.replaceAll(" ", "");//去除电话号码中的空格
					String telTel = telephone.replaceAll(" ", "");//去除电话号码中的空格
					if(!"".equals(telAreaTel)&&!"".equals(telTel)){
						Map<String,Object> familyPhone = new HashMap<String, Object>();
						// The landline goes under the mobileTelephone key, and this entry is added
						// before the contact's own entry.
						familyPhone.put("mobileTelephone", telaretelephone);
						familyPhone.put("relativeName", relativeName);
						familyPhone.put("relationShip", relationShip);
						familyPhone.put("relation", relation);
						
						contactslist.add(familyPhone);
					}
					
					
					// The mobile entry is added for every row, even when MOBILETELEPHONE is empty,
					// so one contact yields one or two list items.
					contacts.put("relativeName", relativeName);
					contacts.put("relationShip", relationShip);
					contacts.put("mobileTelephone", mobileTelephone);
					contacts.put("relation", relation);
					contactslist.add(contacts);
			}
			
			if (rs != null) rs.close();
			//添加配偶信息
			if(!"".equals(spouseName)&&!"".equals(spousePhone)){
				// Uses the spouse fields from the profile query. The entry is appended after all
				// relative rows, with the fixed relationShip "03" and relation 配偶, and only when
				// both name and phone are non-empty.
				Map<String,Object> contacts = new HashMap<String, Object>(); 
				contacts.put("relativeName", spouseName);
				contacts.put("relationShip", "03");
				contacts.put("mobileTelephone", spousePhone);
				contacts.put("relation", "配偶");
				contactslist.add(contacts);
			}
			
			// Success depends only on clientNo. Once the application has a CustomerId, code "00"
			// comes back with every field, even if the profile or contacts queries found nothing;
			// those fields are then "" and the list holds no relatives.
			if (!("".equals(clientNo))){
				returnMap.put("code", "00");
				returnMap.put("msg", "成功");
				returnMap.put("applyNo", relativeSerialNo);//申请号	
				returnMap.put("channeName", source);//渠道名称	
				returnMap.put("usedName", nickName);
				returnMap.put("providentFund", providentFund);
				returnMap.put("enroll", enroll);
				returnMap.put("takenCase", takenCase);
				returnMap.put("cooperationName", operatorType);//合作方名称
				returnMap.put("triggerTime", triggerTime);//触发时间
				returnMap.put("appointTime", appointTime);//预约调查时间
				returnMap.put("certificatesType", certificateType);//证件类型
				returnMap.put("certificatesNo", companyOfficer);//证件号码
				returnMap.put("issuingAddr", fatwaArea);//证件签发地址
			returnMap.put("maritalStatus", marriageStatus);//婚姻状况
				returnMap.put("registeredResidence", residenceType);//户口所在地
				returnMap.put("educationLevel", nationality);//学历
				returnMap.put("clientName", companyLegalPerson);//客户姓名
				returnMap.put("customerId", clientNo);//客户ID
				returnMap.put("sex", companyGender);
				returnMap.put("unitName", companyWorkUnits);
				returnMap.put("unitProperty", workingProperty);//单位性质
				returnMap.put("section", departmentType);//部门
				returnMap.put("jobTitle", postAndTitle);//职务职称
				returnMap.put("clientType", employeeType);//客户类型
			returnMap.put("pricingType", creditClientType);//定价客户类型
				returnMap.put("workingLife", startIndustryWorkingDate);//开始工作时间
				returnMap.put("enterprisePeriod", industryWorkAge);//单位行业年限
				returnMap.put("unitAddr", companyWorkCity);//单位所在城市
				returnMap.put("unitDetailAddr", companyDetailAddr);//单位详细地址
				returnMap.put("unitPhoneNo", companyTel);//单位区号电话
				returnMap.put("clientPhoneNo", hrphonenumber);//客户联系电话
				returnMap.put("haveHouse", isBuyHouse);//所在城市是否有物业
				returnMap.put("monthlyIncome", kbsInMonthly);//客户月收入
				returnMap.put("livingConditions", familyStatus);//居住情况
				returnMap.put("haveChildren", childFlag);//是否有小孩
				returnMap.put("address", familyCity);//家庭所在城市
				returnMap.put("detailAddress", familyDetailAddr);//家庭详细地址
				returnMap.put("spoueName", spouseName);//配偶姓名
				returnMap.put("spousePhone", spousePhone);//配偶手机号码
				returnMap.put("unitContactName", companyContractName);//单位联系人姓名
				returnMap.put("UnitNo", companyPhoneNumber);//单位联系人号码
				returnMap.put("productType", productType);// 产品类型
				returnMap.put("applicationAmount", loanMoney);// 借款金额
				returnMap.put("loanTerm", loanTime);// 借款期限
				returnMap.put("customerManager", userName);// 拓展客户经理/营销人员
				returnMap.put("primaryProducts", primaryProduct);// 主推产品
				returnMap.put("houseFlag", houseFlag);// 所在城市是否有自由住房
				returnMap.put("houseProvinces", houseProvinces);// 住房所在城市
				returnMap.put("detailedHouseAdd", detailedHouseAdd);//住房详细地址
				// The list of maps becomes a JSON array of objects when returnMap is wrapped in a
				// JSONObject at the end.
				returnMap.put("contactsList", contactslist);
				returnMap.put("postTitle", businessPos);
				returnMap.put("workAddBelongOrg", workAddBelongOrg);
				returnMap.put("operateOrgId", operateOrgId);
				returnMap.put("surveyManager", surveyManager);
			}else{
				// Without a customer id, only code and msg are returned and no other keys are
				// present.
				returnMap.put("code", "01");
				returnMap.put("msg", "该笔调查任务不存在,请确认!");
			}
		}catch(RuntimeException e){
			//将错误信息返回
			returnMap.put("code", "01");
			// returnMap is only filled after all queries succeed, so a runtime failure in any
			// query leaves just code "01" and this message in the reply.
			returnMap.put("msg", "准备数据异常,请联系信贷系统管理员!");
			e.printStackTrace();
		}finally{
			// Closes whatever rss and rs still refer to. A failure while closing is printed and
			// does not stop the disconnect below.
			try{
				if(rss != null) rss.close();
				if(rs != null) rs.close();
			}catch(Exception ex){
				ex.printStackTrace();
			}
			// Runs on every exit from the try, including checked exceptions that propagate out of
			// handel.
			Sqlca.disConnect();
		}
		return new JSONObject(returnMap);
	}
}

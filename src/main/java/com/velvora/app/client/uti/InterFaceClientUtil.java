/*
 * Builds request maps for a set of loan-related transactions, fills them from loan, contract,
 * customer and code tables read through the shared Transaction, and hands each map to
 * ClientUti.sendServer under a transaction code stored as "prcscd". The constructor must run first
 * because it loads sBusinessDate, which most senders reformat into the TranDate field. Before
 * sending, the code-translation and area helpers turn local codes and region IDs into the values
 * the receiving side expects. Every value spliced into a SQL literal passes through escapeSql.
 * sendImageInfo is the one sender that uploads files instead of sending a map.
 */
package com.velvora.app.client.uti;

import com.velvora.account.util.DateTools;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.scen.initMemoryOf.InitMemoryUnit;
import com.velvora.scen.initMemoryOf.ZXMemoryCalculate;
import com.velvora.script.ScriptObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 处理接口业务方法的类
 * 
 */
public class InterFaceClientUtil {
	/**XML头部信息*/
	private final String sTATIL = "<?xml version=\"1.0\" encoding=\"GBK\"?>";
	/**业务日期*/
	public String sBusinessDate = "";
	/**
	 * 初始化数据
	 */
	public InterFaceClientUtil(Transaction Sqlca){
		// The business date is read once here and reused by every later send, so a long-lived
		// instance keeps sending this date even after the setup table moves on.
		try {
			//获取业务日期
			sBusinessDate = DataConvert.toString(Sqlca.getString("select Curdeductdate from ploan_setup"));
		} catch (Exception e) {
			// On a failed read the exception is only printed, sBusinessDate keeps its initial
			// empty string, and later TranDate values are empty as well.
			e.printStackTrace();
		}
	}
	/**
	 * 保证金账号查询
	 *         发送XML数据，并获取返回的Map数据
	 * @param Sqlca
	 * @param sObjectNo
	 * @return 返回的Map数据
	 * @throws Exception
	 */
	public Map getBailAccount(Transaction Sqlca,String sObjectNo) throws Exception{
		
		// Each call creates its own ClientUti and request map, so no request state is carried from
		// one call to the next.
		ClientUti clientUti = new ClientUti();
		Map map = new HashMap();
		// The account name and the account number come from two separate single-value queries on
		// the same LINEID row.
		String sSql = "select ACCOUNTNAME from cl_info_p where LINEID = '"+escapeSql(sObjectNo)+"'";
		String sAccountName = Sqlca.getString(sSql);
		sSql = "select ACCOUNTNO from cl_info_p where LINEID = '"+escapeSql(sObjectNo)+"'";
		String sAccountNo = Sqlca.getString(sSql);
		
		// A missing row turns both values into empty strings, so the request and the returned
		// ACCOUNTNAME never hold null.
		if(sAccountName == null){
			sAccountName = "";
		}
		if(sAccountNo == null){
			sAccountNo = "";
		}
		map.put("ACCTNO", sAccountNo);
		map.put("CUSTNAME1", sAccountName);
		
		//固定发送数据--开始
		map.put("prcscd", "upl230");//交易代码
		// The stored date loses its slashes, so a value in yyyy/MM/dd form is sent as yyyyMMdd.
		map.put("TranDate", sBusinessDate.replace("/", ""));//交易日
		map.put("TranTime", DateTools.getTimeNow());//交易时间戳
		//固定发送数据--结束
		
		Map resultMap = clientUti.sendServer(sTATIL,"HXCMS","upl230",map);
		
		//将客户名称放入返回map数据
		resultMap.put("ACCOUNTNAME", sAccountName);
		
		// ACCOUNTNAME is added to the response after sendServer returns, so callers get the local
		// account name alongside whatever the server replied.
		return resultMap;
	}
	/**
	 * 立项申请信息上传
	 *         发送XML数据，并获取返回的Map数据
	 * @param Sqlca
	 * @param sObjectNo
	 * @return 返回的Map数据
	 * @throws Exception
	 */
	public Map sendApplyInfo(Transaction Sqlca,String sObjectNo) throws Exception{
		//客户ID
		String sCustomerID = "";
		//关联为流水号的业务数据
		String sSql = "select * from BUSINESS_PUTOUT where SerialNo = '"+escapeSql(sObjectNo)+"'";
		// creditASValuePool wraps the query result as a ScriptObject, and its attributes are then
		// read by upper-case column name.
		ScriptObject businessPutOutObject = InitMemoryUnit.creditASValuePool(Sqlca,sSql,true);
		// The application is reached through a chain of joins: put-out to contract by
		// ContractSerialNo, then contract to application by RelativeSerialNo.
		sSql = "select BA.* from Business_PutOut BP,Business_Contract BC,"+
				"Business_Apply BA where  BC.SerialNo=BP.ContractSerialNo and BC.Relativeserialno=BA.Serialno  "+
				"and BP.Serialno= '"+escapeSql(sObjectNo)+"'";
		//关联为申请的业务数据
		ScriptObject businessApplyObject = InitMemoryUnit.creditASValuePool(Sqlca,sSql,true);
		//获取客户ID
		sCustomerID = DataConvert.toString((String)businessApplyObject.getAttribute("CUSTOMERID"));
		//关联到Ind_info的客户数据
		sSql = "select * from Ind_Info where CustomerID = '"+escapeSql(sCustomerID)+"'";
		// The customer record is keyed by the CUSTOMERID taken from the application, not from the
		// put-out row.
		ScriptObject indInfoObject = InitMemoryUnit.creditASValuePool(Sqlca,sSql,true);
		
		//关联到Ind_relative的联系人数据（类型01）
		sSql = "select * from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '01' and objectno = '"+escapeSql(DataConvert.toString((String)businessApplyObject.getAttribute("SERIALNO")))+"')";
		// The subquery takes the smallest serial number among type 01 relatives of the
		// application, so at most one such contact is used.
		ScriptObject indRelativeObjectA = InitMemoryUnit.creditASValuePool(Sqlca,sSql,true);
		
		//关联到Ind_relative的联系人数据（类型02）
		sSql = "select * from ind_relative where serialno = (select min(serialno) from ind_relative where type_relative = '02' and objectno = '"+escapeSql(DataConvert.toString((String)businessApplyObject.getAttribute("SERIALNO")))+"')";
		// The same min-serial rule picks one type 02 relative, which later fills the second
		// contact slot.
		ScriptObject indRelativeObjectB = InitMemoryUnit.creditASValuePool(Sqlca,sSql,true);
		
		ClientUti clientUti = new ClientUti();
		Map map = new HashMap();
		// RELATIVESERIALNO carries the application serial number, not the put-out number passed in
		// as sObjectNo.
		map.put("RELATIVESERIALNO", DataConvert.toString((String)businessApplyObject.getAttribute("SERIALNO")));//业务申请流水号
		map.put("OCCURDATE", DataConvert.toString((String)businessPutOutObject.getAttribute("INPUTDATE")));//发生日期
		map.put("IMGID", DataConvert.toString((String)businessPutOutObject.getAttribute("IMAGE_SEQ")));//影像编号   
		map.put("FullName", DataConvert.toString((String)indInfoObject.getAttribute("FULLNAME")));//申请人姓名
		map.put("CertType", DataConvert.toString((String)indInfoObject.getAttribute("CERTTYPE")));//证件类型
		map.put("CertID", DataConvert.toString((String)indInfoObject.getAttribute("CERTID")));//证件号
		map.put("Birthday", DataConvert.toString((String)indInfoObject.getAttribute("BIRTHDAY")));//出生日期
		//新的性别代码转换
		map.put("Sex", CodeTrans(Sqlca,"Sex",DataConvert.toString((String)indInfoObject.getAttribute("SEX"))));//性别
		//新的婚姻代码转换
		map.put("Marriage", CodeTrans(Sqlca,"Marriage",DataConvert.toString((String)indInfoObject.getAttribute("MARRIAGE"))));//婚姻状况
		map.put("CertIDAddress", DataConvert.toString((String)indInfoObject.getAttribute("NATIVEADD")));//详细证件地址
		map.put("MobileTelephone", DataConvert.toString((String)indInfoObject.getAttribute("MOBILETELEPHONE")));//手机号码
		// DataQuality carries the PERSONALTYPE code after translation through the PersonalType
		// code table.
		map.put("DataQuality", CodeTrans(Sqlca,"PersonalType",DataConvert.toString((String)indInfoObject.getAttribute("PERSONALTYPE"))));//数据质量说明
		String sFamilyProvinces = "";
		// An empty FAMILYPROVINCES sends a fixed province name; otherwise the region ID is raised
		// to its province ItemNo and then expanded to a full name by the database function.
		if("".equals(DataConvert.toString((String)indInfoObject.getAttribute("FAMILYPROVINCES")))){
			map.put("NativePlace", "广东省");//所属区域
		}else{
			sFamilyProvinces = CodeTransAddress(Sqlca,getProvinceIDByRegionID(Sqlca,DataConvert.toString((String)indInfoObject.getAttribute("FAMILYPROVINCES"))));
			map.put("NativePlace", sFamilyProvinces);//所属区域
		}
		String failyPro = getFamilyOrWorkProvincesNameByID(Sqlca,DataConvert.toString((String)businessApplyObject.getAttribute("CUSTOMERID")));
		
		// The region name prefix is empty when FAMILYPROVINCES is itself a province (two-character
		// SortNo), so FamilyAdd is then just the stored address text.
		String sFamilyProvincesName = getFamilyOrWorkProvincesNameByID(Sqlca,DataConvert.toString((String)indInfoObject.getAttribute("FAMILYPROVINCES")));
		
		map.put("FamilyAdd", sFamilyProvincesName+DataConvert.toString((String)indInfoObject.getAttribute("FAMILYADD")));//家庭地址
		map.put("FamilyZIP", DataConvert.toString((String)indInfoObject.getAttribute("FAMILYZIP")));//家庭地址邮编
		map.put("WorkCorp", DataConvert.toString((String)indInfoObject.getAttribute("WORKCORP")));//工作单位
		map.put("Department", DataConvert.toString((String)indInfoObject.getAttribute("DEPARTMENT")));//职能部门
		map.put("WorkNature", DataConvert.toString((String)indInfoObject.getAttribute("WORKNATURE")));//所属行业 
		map.put("UnitKind", CodeTrans(Sqlca,"UnitKind",DataConvert.toString((String)indInfoObject.getAttribute("UNITKIND"))));//单位性质
		map.put("Occupation", CodeTrans(Sqlca,"Occupation",DataConvert.toString((String)indInfoObject.getAttribute("OCCUPATION"))));//职务 Occupation 字段 
		map.put("PosionLevel", DataConvert.toString((String)indInfoObject.getAttribute("POSIONLEVEL")));//职级
		map.put("EmployeeType", DataConvert.toString((String)indInfoObject.getAttribute("EMPLOYEETYPE")));//员工类别
		//所在城市的AreaCode转换为省级区域名称
		String sWorkProvinces = "";
		// NativeAdd follows the same default-or-translate rule as NativePlace, but it uses
		// WORKPROVINCES.
		if("".equals(DataConvert.toString((String)indInfoObject.getAttribute("WORKPROVINCES")))){
			map.put("NativeAdd", "广东省");//所属区域
		}else{
			sWorkProvinces = CodeTransAddress(Sqlca,getProvinceIDByRegionID(Sqlca,DataConvert.toString((String)indInfoObject.getAttribute("WORKPROVINCES"))));
			map.put("NativeAdd", sWorkProvinces);//所属区域
		}
		
		// The CURRENTWORKYEARS field carries the raw work start date, not a count of years.
		map.put("CURRENTWORKYEARS", DataConvert.toString((String)indInfoObject.getAttribute("WORKBEGINDATE")));//现工作起始
		map.put("IndustryAge", DataConvert.toString((String)indInfoObject.getAttribute("INDUSTRYAGE")));//行业年限
		
		//单位地址	
		String sWorkProvincesName = getFamilyOrWorkProvincesNameByID(Sqlca,DataConvert.toString((String)indInfoObject.getAttribute("WORKPROVINCES")));
		// CommAdd joins the region names built from WORKPROVINCES with the stored work address,
		// the same way FamilyAdd is built.
		map.put("CommAdd", sWorkProvincesName+DataConvert.toString((String)indInfoObject.getAttribute("WORKADD")));//单位地址	
		map.put("CommZip",DataConvert.toString((String)indInfoObject.getAttribute("WORKZIP")));//单位邮政编码	
		
		map.put("CorpZone", DataConvert.toString((String)indInfoObject.getAttribute("CORPZONE")));//单位电话 
		map.put("CorpArea", DataConvert.toString((String)indInfoObject.getAttribute("CORPAREA")));//区号 
		// A blank work phone is replaced with the placeholder 11111111, so the field is never sent
		// empty.
		String WORKTEL = DataConvert.toString((String)indInfoObject.getAttribute("WORKTEL")).trim();
		if("".equals(WORKTEL)){
			WORKTEL = "11111111";
		}
		map.put("WorkTel", WORKTEL);//工作单位电
	
		map.put("MonthIncome", DataConvert.toString((String)indInfoObject.getAttribute("MONTHINCOME")));//月收入 
		map.put("LocalHouseFlag", CodeTrans(Sqlca,"HaveNot",DataConvert.toString((String)indInfoObject.getAttribute("LOCALHOUSEFLAG"))));//是否有本地住房
		map.put("FamilyStatus", CodeTrans(Sqlca,"FamilyStatus",DataConvert.toString((String)indInfoObject.getAttribute("FAMILYSTATUS"))));//家庭状况   新的代码转换
		map.put("RegionCode", CodeTrans(Sqlca,"CustomerLocation",DataConvert.toString((String)indInfoObject.getAttribute("CUSTOMERLOCATION"))));//行政区域 新的代码转换
		map.put("FreeCarCondition", CodeTrans(Sqlca,"YesNo",DataConvert.toString((String)indInfoObject.getAttribute("OWNINGCAR"))));//有否空闲车辆
		// Age is derived from the birthday and the business date loaded in the constructor.
		map.put("Age", DateTools.getYeayAge(DataConvert.toString((String)indInfoObject.getAttribute("BIRTHDAY")), sBusinessDate));//年龄
		// INDUSTRYAGE is turned into a whole number and negated, so 5 years becomes an offset of
		// -5 for the date shift below.
		int iIND = DataConvert.toInt(DataConvert.toString((String)indInfoObject.getAttribute("INDUSTRYAGE")));
		iIND = 0 - iIND;
		String signDate = DataConvert.toString((String)businessApplyObject.getAttribute("SIGNDATE"));
		// Only a ten-character sign date, such as yyyy/MM/dd, is shifted; an empty or differently
		// sized value falls back to the business date.
		if("".equals(signDate) || signDate.length()!=10){
			//签署日期无效时取业务日期
			map.put("CorpRegisterDate", sBusinessDate);//企业注册日期  SIGNDATE 字段 
		}else{
			//签署日期减去行业年限
			signDate = DateTools.getRelativeDate(signDate,"Y",iIND);
			// With INDUSTRYAGE 5 the sign date is moved by -5 on the "Y" unit, giving a register
			// date five years before signing.
			map.put("CorpRegisterDate", signDate);//企业注册日期  SIGNDATE 字段 
		}
		
		map.put("RegisterFinancing", DataConvert.toString((String)indInfoObject.getAttribute("REGISTERFINANCING")));//注册资本
		
		String refId = ZXMemoryCalculate.getRefID(Sqlca,DataConvert.toString((String)indInfoObject.getAttribute("CUSTOMERID")));
		//LoanFlag为0时取2，否则取1
		String coreFlag = DataConvert.toString(Sqlca.getString("select LoanFlag from Business_apply where Serialno = '"+escapeSql(DataConvert.toString((String)businessApplyObject.getAttribute("SERIALNO")))+"'"));
		// LoanFlag "0" sends 2 in both GraduateYear and WorkCondition; any other value, including
		// an empty one, sends 1 in both.
		if("0".equals(coreFlag)){
			map.put("GraduateYear", "2");//毕业年限
			coreFlag = "2";
		}else{
			coreFlag = "1";
			map.put("GraduateYear", coreFlag);//毕业年限
		}
		map.put("FinanceBelong","1");//所属金融机构代码
		map.put("WorkCondition",coreFlag);//工作状态
		//查询为空时默认为零
		String queryNum = "";
		// QUERYNUM is read straight from the application row with its own query, not taken from
		// the loaded application object.
		String queryNumSql = "select QUERYNUM from Business_apply where Serialno = '"+escapeSql(DataConvert.toString((String)businessApplyObject.getAttribute("SERIALNO")))+"' ";
		queryNum = DataConvert.toString(Sqlca.getString(queryNumSql));
		// An empty result becomes "0", so AvgDailyAssets always carries a number string.
		if("".equals(queryNum)){
			queryNum = "0";
		}
		// AvgDailyAssets carries the QUERYNUM value.
		map.put("AvgDailyAssets", queryNum);//近6个月日均存款余额
		// TakingsMonthly and SalaryIncome both repeat MONTHINCOME.
		map.put("TakingsMonthly", DataConvert.toString((String)indInfoObject.getAttribute("MONTHINCOME")));//月均工薪收入 = 月收入
		map.put("SalaryIncome", DataConvert.toString((String)indInfoObject.getAttribute("MONTHINCOME")));//收入来源
		//返回子女状况
		map.put("Children", CodeTrans(Sqlca,"HaveNot",DataConvert.toString((String)indInfoObject.getAttribute("CHILDFLAG"))));
		// The spouse is used as contact 1 only when the marriage code is 20 or 22 and a spouse
		// name is present; otherwise the type 01 relative fills the slot.
		String sMarriage = DataConvert.toString((String)indInfoObject.getAttribute("MARRIAGE"));
		String sSpouseName = DataConvert.toString((String)indInfoObject.getAttribute("SPOUSENAME"));
		//婚姻状况为20或22且有配偶姓名时取配偶信息，否则取联系人信息
		if(("20".equals(sMarriage) || "22".equals(sMarriage)) && !"".equals(sSpouseName)){
			//使用indInfoObject--配偶信息
			map.put("FamilyName1", DataConvert.toString((String)indInfoObject.getAttribute("SPOUSENAME")));//家庭1姓名
			// The spouse relationship is the fixed code 0301 translated through the RelationShip
			// table, and the spouse landline is always the placeholder.
			map.put("FamilyRelationShip1", CodeTrans(Sqlca,"RelationShip","0301"));
			map.put("MobileTelephone1", DataConvert.toString((String)indInfoObject.getAttribute("SPOUSEPHONE")));//家庭1手机
			map.put("CountryZone1","11111111");//家庭1电话
		}else{
			//使用indRelativeObjectA--联系人信息
			map.put("FamilyName1", DataConvert.toString((String)indRelativeObjectA.getAttribute("NAME_RELATIVE")));//家庭1姓名
			map.put("FamilyRelationShip1", CodeTrans(Sqlca,"RelationShip",DataConvert.toString((String)indRelativeObjectA.getAttribute("RELATIONSHIP"))));
			map.put("MobileTelephone1", DataConvert.toString((String)indRelativeObjectA.getAttribute("MOBILETELEPHONE")));//家庭1手机
			// A blank landline for the type 01 relative is replaced with 11111111, the same as the
			// work phone.
			String CountryZone1 = DataConvert.toString((String)indRelativeObjectA.getAttribute("TELEPHONE")).trim();
			if("".equals(CountryZone1)){
				CountryZone1 = "11111111";
			}
			map.put("CountryZone1", CountryZone1);//电话号码
		}
		// Contact 2 always comes from the type 02 relative, whatever the marriage status.
		map.put("FamilyName2", DataConvert.toString((String)indRelativeObjectB.getAttribute("NAME_RELATIVE")));//家庭2姓名
		// The second relationship is translated through NoFamilyRelationship rather than
		// RelationShip, so both code tables need entries for the stored value.
		map.put("FamilyRelationShip2", CodeTrans(Sqlca,"NoFamilyRelationship",DataConvert.toString((String)indRelativeObjectB.getAttribute("RELATIONSHIP"))));//家庭2与借款人关系   
		map.put("MobileTelephone2", DataConvert.toString((String)indRelativeObjectB.getAttribute("MOBILETELEPHONE")));//家庭2手机
		String CountryZone2 = DataConvert.toString((String)indRelativeObjectB.getAttribute("TELEPHONE")).trim();
		if("".equals(CountryZone2)){
			CountryZone2 = "11111111";
		}
		map.put("CountryZone2", CountryZone2);//家庭2电话
		
		// BusinessType sends the remark column of business_type and BusinessTypeName sends its
		// APPROVEDETAILNO, both looked up by the put-out BUSINESSTYPE.
		map.put("BusinessType", getTransBusinessType(Sqlca,DataConvert.toString((String)businessPutOutObject.getAttribute("BUSINESSTYPE"))));//品种代码
		map.put("BusinessTypeName", getTransBusinessName(Sqlca,DataConvert.toString((String)businessPutOutObject.getAttribute("BUSINESSTYPE"))));//品种模块
		// The applied and the approved amount are both the put-out BUSINESSSUM.
		map.put("ApplyAmt", DataConvert.toString((String)businessPutOutObject.getAttribute("BUSINESSSUM")));//申请贷款金额
		map.put("ApproveAmt", DataConvert.toString((String)businessPutOutObject.getAttribute("BUSINESSSUM")));//批准贷款金额
		
		map.put("PaymentMode", "020");//还款方式
		map.put("PurposeType", CodeTrans(Sqlca,"Purpose",DataConvert.toString((String)businessPutOutObject.getAttribute("PURPOSE"))));//贷款用途
		map.put("TermMonth", DataConvert.toString((String)businessPutOutObject.getAttribute("LOANTERM")));//贷款期限
		map.put("BusinessRate", DataConvert.toString((String)businessPutOutObject.getAttribute("BUSINESSRATE")));//贷款利率
		map.put("PayAccountName", DataConvert.toString((String)businessPutOutObject.getAttribute("CUSTOMERNAME")));//付款人帐户名
		//收款账号保存为扣款账号
		map.put("PayAccountNo", DataConvert.toString((String)businessPutOutObject.getAttribute("DEDUCTACCNO")));//付款人帐号
		// PayAccountNo and LoanAccountNo both carry DEDUCTACCNO.
		map.put("LoanAccountNo", DataConvert.toString((String)businessPutOutObject.getAttribute("DEDUCTACCNO")));//放款账户

		if("1010090".equals(DataConvert.toString((String)businessPutOutObject.getAttribute("DEDUCTACCNO")))
				||"1010100".equals(DataConvert.toString((String)businessPutOutObject.getAttribute("DEDUCTACCNO")))){
			map.put("InsurantFlag", "1");//是否自动办理提额
		}else{
			map.put("InsurantFlag", "2");//是否自动办理提额
		}
		//固定发送数据--开始
		map.put("prcscd", "upl010");//交易代码
		// TranDate and TranTime are set after the business fields; they use keys no earlier put
		// uses, so the order does not matter.
		map.put("TranDate", sBusinessDate.replace("/", ""));//交易日
		map.put("TranTime", DateTools.getTimeNow());//交易时间戳
		
		//固定发送保证金账户信息
		if("1".equals(DataConvert.toString((String)businessPutOutObject.getAttribute("PAYMENTMODE")))){
			//保证金放款的情况 放款金额按0.97和0.03拆分
			map.put("BAILSum", DataConvert.toString((String)businessPutOutObject.getAttribute("BUSINESSSUM")));//保证金金额
			// PAYMENTMODE "1" sends two bail parties: the put-out gathering account, and a fixed
			// receiving account in the second slot.
			map.put("ProposerCount", "2");//保证金客户数
			//委托书放款  三方协议外账户
			map.put("ProposerBank1", DataConvert.toString((String)businessPutOutObject.getAttribute("GATHERINGNAME")));//保证金开户行
			map.put("ProposerAccount1", DataConvert.toString((String)businessPutOutObject.getAttribute("GATHERINGCARDID")));//保证金账号
			
			//是否行内标志 1:是, 2:否
			if(DataConvert.toString((String)businessPutOutObject.getAttribute("ACCOUNTINBANK")).indexOf("华兴")>-1){
				// Ioflag1 is 1 when ACCOUNTINBANK contains the listed bank name and 2 otherwise,
				// including when the value is empty.
				map.put("Ioflag1", "1");//是否行内标志 1:是, 2:否
			}else{
				map.put("Ioflag1", "2");//是否行内标志 1:是, 2:否
			}
			map.put("AccountInBank1", DataConvert.toString((String)businessApplyObject.getAttribute("ACCOUNTINSUBBANK")));//保证金开户行   ---》汇票则为收款单位 非汇票则为收款银行
			map.put("AccountInBankCode1", DataConvert.toString((String)businessApplyObject.getAttribute("ACCOUNTINSUBBANKID")));//开户行行号--开户行为银行名称时,输入银行帐号（单户情况）;为公司名称时,输入营业执照（多户）
			
			// The first party gets 97% of BUSINESSSUM as a double product; a sum of 10000 gives
			// about 9700 here and about 300 in BAILSum2, while BAILSum carries the full 10000.
			map.put("BAILSum1", DataConvert.toString(Double.valueOf(DataConvert.toDouble((String)businessPutOutObject.getAttribute("BUSINESSSUM"))*0.97)));//保证金金额
			map.put("ProposerBank2", "示例收款单位");//保证金开户行
			//保证金账户
			map.put("ProposerAccount2", "000000000000000");//保证金账号
			map.put("Ioflag2", "1");//是否行内标志 1:是, 2:否
			map.put("AccountInBank2", "示例存管机构");//保证金开户行
			map.put("AccountInBankCode2", "313584012014");//开户行行号
			
			map.put("BAILSum2", DataConvert.toString(Double.valueOf(DataConvert.toDouble((String)businessPutOutObject.getAttribute("BUSINESSSUM"))*0.03)));//保证金金额

		}else{
			//保证金放款情况 固定为3%
			map.put("ProposerCount", "1");//保证金客户数
			// In any other payment mode there is only one party with fixed account details, and
			// BAILSum and BAILSum1 both carry 3% of the sum, so 10000 gives about 300 in each.
			map.put("BAILSum", DataConvert.toString(Double.valueOf(DataConvert.toDouble((String)businessPutOutObject.getAttribute("BUSINESSSUM"))*0.03)));//保证金金额
			
			map.put("BAILSum1", DataConvert.toString(Double.valueOf(DataConvert.toDouble((String)businessPutOutObject.getAttribute("BUSINESSSUM"))*0.03)));//保证金金额
			
			map.put("ProposerBank1", "示例收款单位");//保证金开户行
			map.put("ProposerAccount1", "000000000000000");//保证金账号
			//是否行内标志 1:是, 2:否
			map.put("Ioflag1", "1");//是否行内标志 1:是, 2:否
			map.put("AccountInBank1", "示例存管机构");//保证金开户行    ---》汇票则为收款单位 非汇票则为收款银行
			map.put("AccountInBankCode1", "313584012014");//开户行行号
		}
		
		// Dividing by 0.5 doubles the amount, so a sum of 10000 sends a TradeSum of about 20000.
		map.put("TradeSum", DataConvert.toString(Double.valueOf(DataConvert.toDouble((String)businessPutOutObject.getAttribute("BUSINESSSUM"))/0.5)));//业务金额 = 金额除以50%
		// The raw attribute is compared without conversion, so a missing BUSINESSTYPE fails the
		// test and no house fields are added.
		if("1010200".equals(businessPutOutObject.getAttribute("BUSINESSTYPE"))){
			//房屋信息
			String sHouseProperty = "";
			String sGuaranty = "";
			String sOwnedAmount = "";
			String sOwnedProportion = "";
			String sHouseAcreage = "";
			String sAveragePrice  = "";
			String sBusinessApply = DataConvert.toString((String)businessApplyObject.getAttribute("SERIALNO")) ; 
			
			// House rows are looked up by the application serial number, so an empty serial skips
			// the query entirely.
			if(sBusinessApply != null && !"".equals(sBusinessApply)){
				//最多取前两条房产信息
				ASResultSet ar = Sqlca.getResultSet("select HANDAVERAGEPRICE,HOUSECERTIFICATE,HOUSEADDRESS,HOUSEADDRESSDETAIL,HOUSEPROPERTY,GUARANTY,OWNEDAMOUNT,OWNEDPROPORTION,HOUSEACREAGE,AVERAGEPRICE from ( select hi.*, rownum as cnt from house_property_info hi where objectno = '"+escapeSql(sBusinessApply)+"' order by serialno asc) h where h.cnt <3 ");
				
				// iNum numbers the field names, so the first row fills HouseNmber1, Price1 and so
				// on, and the second row fills the same names ending in 2.
				int iNum = 1;
				// The subquery keeps only rows with cnt below 3, so at most two rows reach this
				// loop.
				while(ar.next()){
					//房产证号
					map.put("HouseNmber"+iNum, DataConvert.toString(ar.getString("HOUSECERTIFICATE")));
					//房屋所在城市
					map.put("HouseAreaCode"+iNum, getHXAreaCode(Sqlca, DataConvert.toString(ar.getString("HOUSEADDRESS"))));
					//房屋所属地址
					map.put("HouseAdd"+iNum, DataConvert.toString(ar.getString("HOUSEADDRESSDETAIL")));
					//房屋性质
					sHouseProperty = DataConvert.toString(ar.getString("HOUSEPROPERTY")).trim();
					// A house property code of "4" is sent as "1"; every other trimmed value is
					// sent unchanged.
					if("4".equals(sHouseProperty)){
						sHouseProperty = "1";
					}
					map.put("HouseType"+iNum, sHouseProperty);
					//房产是否抵押
					sGuaranty = DataConvert.toString(ar.getString("GUARANTY"));
					map.put("IsGuaranty"+iNum, sGuaranty);
					
					//产权人数
					sOwnedAmount = DataConvert.toString(ar.getString("OWNEDAMOUNT"));
					map.put("Persons"+iNum,sOwnedAmount);
					//共有人平均拥有比例
					sOwnedProportion = DataConvert.toString(ar.getString("OWNEDPROPORTION"));
					map.put("HaveCount"+iNum, sOwnedProportion);
					//房产面积
					sHouseAcreage = DataConvert.toString(ar.getString("HOUSEACREAGE"));
					map.put("Amount"+iNum, sHouseAcreage);
					//房屋单价
				     sAveragePrice = DataConvert.toString(ar.getString("AVERAGEPRICE")).trim();
					// A blank AVERAGEPRICE falls back to HANDAVERAGEPRICE, which is sent as read.
					if("".equals(sAveragePrice)){
						sAveragePrice = DataConvert.toString(ar.getString("HANDAVERAGEPRICE"));
						map.put("Price"+iNum, sAveragePrice);
					}else{
						map.put("Price"+iNum, sAveragePrice);
					}
					iNum++;
				}
				// The result set is closed only after the loop finishes normally.
				ar.close();
			}
			
		}
		// The filled map goes out under upl010, and the server reply is returned unchanged.
		Map resultMap = clientUti.sendServer(sTATIL,"HXCMS","upl010",map);
		
		return resultMap;
	}

	/**
	 * Hands the object number and the transaction to ClientUti.uploadFile and returns its string
	 * result unchanged.
	 */
	public String sendImageInfo(Transaction Sqlca,String sObjectNo) throws Exception{
		String iReturn = "";
		//发送影像信息  
		ClientUti clientUti = new ClientUti();
		iReturn = clientUti.uploadFile("HXCMS", sObjectNo, Sqlca);
		
		return iReturn;
	}
	
	/**
	 * 立项申请结果查询
	 *         发送XML数据，并获取返回的Map数据
	 * @param Sqlca
	 * @param sObjectNo
	 * @return 返回的Map数据
	 * @throws Exception
	 */
	public Map queryApplyInfo(Transaction Sqlca,String sObjectNo) throws Exception{
		
		// The application serial number is found through a nested select: the contract whose
		// serial matches the put-out's ContractSerialNo supplies its RelativeSerialNo.
		ClientUti clientUti = new ClientUti();
		//查询申请流水号
		String sSql = "select RelativeSerialNo from Business_Contract where SerialNo = "+
						"(select ContractSerialNo from Business_Putout where SerialNo = '"+escapeSql(sObjectNo)+"')";
		//流水号-申请流水号
		String sContractSerialNo = Sqlca.getString(sSql);
		//查询
		sSql = "select InputDate from Business_PutOut where SerialNo = '"+escapeSql(sObjectNo)+"'";
		//申请日期
		String sInputDate = Sqlca.getString(sSql);
		
		Map map = new HashMap();
		
		//固定发送数据--开始
		map.put("prcscd", "upl110");//交易代码
		map.put("TranDate", sBusinessDate.replace("/", ""));//交易日
		map.put("TranTime", DateTools.getTimeNow());//交易时间戳
		//固定发送数据--结束
		
		map.put("Serialno", sContractSerialNo);//申请流水号
		// ApplyDate carries the put-out InputDate exactly as stored; it is not reformatted like
		// TranDate.
		map.put("ApplyDate", sInputDate);//申请日期
		
		Map resultMap = clientUti.sendServer(sTATIL,"HXCMS","upl110",map);
		
		return resultMap;
	}
	
	/**
	 * 贷款信息查询
	 *         发送XML数据，并获取返回的Map数据
	 * @param Sqlca
	 * @param sObjectNo
	 * @return 返回的Map数据
	 * @throws Exception
	 */
	public Map queryLoanInfo(Transaction Sqlca,String sObjectNo) throws Exception{
		
		// Unlike most senders, this one adds no TranDate or TranTime, and it makes no database
		// call, so Sqlca is unused.
		ClientUti clientUti = new ClientUti();
		Map map = new HashMap();
		// The caller's value is sent as the loan number without any lookup.
		map.put("lncfno", sObjectNo);
		//固定发送数据--开始
		map.put("prcscd", "upl210");//交易代码
		//固定发送数据--结束
		
		
		Map resultMap = clientUti.sendServer(sTATIL,"HXCMS","upl210",map);
		
		return resultMap;
	}
	
	/**
	 * 提前还款试算接口
	 *         发送XML数据，并获取返回的Map数据
	 * @param Sqlca
	 * @param sObjectNo
	 * @return 返回的Map数据
	 * @throws Exception
	 */
	public Map aheadPayCompute(Transaction Sqlca,String sObjectNo) throws Exception{
		
		//获取核心贷款ID
		String sLncfno = "";
		// The core loan ID is the put-out uplserialno; a missing row sends an empty lncfno rather
		// than null.
		String sSql = "select bp.uplserialno as UplSerialNo from business_putout bp where bp.serialno='"+escapeSql(sObjectNo)+"' ";
		sLncfno = Sqlca.getString(sSql);
		if(sLncfno == null){
			sLncfno = "";
		}
		
		ClientUti clientUti = new ClientUti();
		Map map = new HashMap();
		
		//固定发送数据--开始
		map.put("prcscd", "lnrpts");//交易代码
		map.put("lncfno", sLncfno);//贷款账号
		map.put("TranDate", sBusinessDate.replace("/", ""));//交易日
		map.put("TranTime", DateTools.getTimeNow());//交易时间戳
		//固定发送数据--结束
		
		map.put("testtg", "0");//1是批量 0单笔
		// The trial amount is fixed at "0", and testtg "0" marks a single-loan request.
		map.put("tranam", "0");
				
		Map resultMap = clientUti.sendServer(sTATIL,"HXCMS","lnrpts",map);
		
		return resultMap;
	}
	
	/**
	 * 提前还款申请
	 *         发送XML数据，并获取返回的Map数据
	 * @param Sqlca
	 * @param sObjectNo
	 * @return 返回的Map数据
	 * @throws Exception
	 */
	public Map aheadRePay(Transaction Sqlca,String sObjectNo,String sBusinessPutOutNo,String sReturnAmt,String sReturnInt,String sReturnSum) throws Exception{
		
		String sCustomerID= null;
		
		String sCustomerName = "";	//客户名称
		String sCertID = "";		//证件号
		String sBusinessSum = "0.0";	//申请金额 ; 放款金额
		String sDeductAccNo = "";	//扣款帐号
		String sGatheringName = "";	//收款单位
		//查询放款金额和扣款账号，获取客户名称
		String sSql = "select bp.customername as CustomerName,ii.certid as CertID,bp.businesssum as BusinessSum,bp.DeductAccNo as DeductAccNo,bp.gatheringname as GatheringName from business_putout bp,ind_info ii where bp.customerid=ii.customerid and bp.serialno='"+escapeSql(sBusinessPutOutNo)+"' ";
		// Customer name, certificate ID, amount, deduction account and payee name come from one
		// join of put-out and customer rows by customer ID.
		ASResultSet ar = Sqlca.getASResultSet(sSql);
		// When no joined row exists, the defaults above are kept, so the amount is sent as "0.0"
		// and the name fields as empty strings.
		if(ar.next()){
			sCustomerName = DataConvert.toString(ar.getString("CustomerName"));
			sCertID = DataConvert.toString(ar.getString("CertID"));
			sBusinessSum = DataConvert.toString(ar.getString("BusinessSum"));
			sDeductAccNo = DataConvert.toString(ar.getString("DeductAccNo"));
			sGatheringName = DataConvert.toString(ar.getString("GatheringName"));
		}
		// The statement behind the result set is closed once the single row has been read.
		ar.getStatement().close();
		
		String sNormalBalance = "0.0";	//贷款余额
		//查询贷款余额  --贷款余额取正常贷款余额
		sSql = "select lb.normalbalance as NormalBalance from loan_balance lb where lb.putoutno='"+escapeSql(sBusinessPutOutNo)+"' ";
		// The normal balance of the loan is used; a missing balance row is sent as "0.0".
		sNormalBalance = Sqlca.getString(sSql);
		if(sNormalBalance==null){
			sNormalBalance = "0.0";
		}
		
		//获取核心贷款ID
		String sLncfno = "";
		// The same uplserialno lookup as in aheadPayCompute, keyed by the put-out number, gives
		// the original loan ID.
		sSql = "select bp.uplserialno as UplSerialNo from business_putout bp where bp.serialno='"+escapeSql(sBusinessPutOutNo)+"' ";
		sLncfno = Sqlca.getString(sSql);
		if(sLncfno==null){
			sLncfno = "";
		}
		
		ClientUti clientUti = new ClientUti();
		Map map = new HashMap();
		
		//固定发送数据--开始
		map.put("prcscd", "upl020");//交易代码
		map.put("TranDate", sBusinessDate.replace("/", ""));//交易日
		map.put("TranTime", DateTools.getTimeNow());//交易时间戳
		//固定发送数据--结束
		

		map.put("Serialno", sObjectNo);//业务流水号
		// Serialno carries the caller's request number, while OSerialno carries the core loan ID
		// found above.
		map.put("OSerialno", sLncfno);//原业务流水号
		map.put("CustomerName", sCustomerName);//客户名称
		// Certificate type and currency are fixed codes, not read from the customer record.
		map.put("IDType", "Ind01");//证件类型
		map.put("CertID", sCertID);//证件号码
		map.put("Currency", "01");//币种
		map.put("LoanAmt", sBusinessSum);//贷款金额
		map.put("DBBal", sNormalBalance);//贷款余额
		
		// The three repayment amounts are passed through from the caller unchanged.
		map.put("ReturnAmt", sReturnAmt);
		map.put("ReturnInt", sReturnInt);
		map.put("ReturnSum", sReturnSum);
		
		//扣款账号
		map.put("AcctNo", sDeductAccNo);//账号
		// The account name is the put-out customer name, so it is empty whenever the joined row is
		// missing.
		map.put("AcctName", sCustomerName);//账户名称
		
		Map resultMap = clientUti.sendServer(sTATIL,"HXCMS","upl020",map);
		
		return resultMap;
	}
	
	/**
	 * 提前还款信息查询
	 *         发送XML数据，并获取返回的Map数据
	 * @param Sqlca
	 * @param sObjectNo
	 * @return 返回的Map数据
	 * @throws Exception
	 */
	public Map aheadRePayQuery(Transaction Sqlca,String sObjectNo,String sBusinessPutOutNo) throws Exception{

		//查询原申请日期
		String sInputDate = "";
		// The apply date is the put-out inputdate, and the original application serial comes from
		// the same put-out, contract and application join used in sendApplyInfo.
		String sSql = "select inputdate from business_putout where serialno='"+escapeSql(sBusinessPutOutNo)+"'";
		sInputDate = Sqlca.getString(sSql);
		
		//原核心借款申请流水号
		String caSerialno = "";
		sSql = "select ba.serialno as SerialNo from business_putout bp,business_contract bc,business_apply ba where bp.contractserialno=bc.serialno and bc.relativeserialno=ba.serialno and bp.serialno='"+escapeSql(sBusinessPutOutNo)+"' ";
		caSerialno = Sqlca.getString(sSql);
		
		ClientUti clientUti = new ClientUti();
		Map map = new HashMap();
		
		//固定发送数据--开始
		map.put("prcscd", "upl120");//交易代码
		//固定发送数据--结束
		
		map.put("Serialno", sObjectNo);//申请流水号 
		map.put("OSerialno", caSerialno);//原核心借款申请流水号    
		map.put("ApplyDate", sInputDate);//申请日期
		
		Map resultMap = clientUti.sendServer(sTATIL,"HXCMS","upl120",map);
		
		return resultMap;
	}
	
	
	/**
	 * 买断申请接口
	 *         发送XML数据，并获取返回的Map数据
	 * @param Sqlca
	 * @param sObjectNo
	 * @return 返回的Map数据
	 * @throws Exception
	 */
	public Map buyOutApply(Transaction Sqlca,String sObjectNo) throws Exception{
		String sInputDate = "";
		// The apply date is read from business_apply, so sObjectNo is an application serial number
		// here rather than a put-out number.
		String sSql = "select inputdate from business_apply where serialno='"+escapeSql(sObjectNo)+"'";
		sInputDate = Sqlca.getString(sSql);
		
		ClientUti clientUti = new ClientUti();
		Map map = new HashMap();
		
		//固定发送数据--开始
		map.put("prcscd", "upl030");//交易代码
		//固定发送数据--结束
		
		map.put("SerialNo",sObjectNo);//申请流水号	
		map.put("ApplyDate",sInputDate);//申请日期		
		map.put("CustomerName",sInputDate);//客户名称			
		map.put("DBNo",sInputDate);//借据号码	
		map.put("DBBal",sInputDate);//买断本金	
		map.put("IntAmt",sInputDate);//买断利息	
		map.put("FeeAmt",sInputDate);//手续费	
		map.put("AcctNo",sInputDate);//付款人帐号		
		
		Map resultMap = clientUti.sendServer(sTATIL,"HXCMS","upl030",map);
		
		return resultMap;
	}
	
	/**
	 * 买断申请结果查询接口
	 *         发送XML数据，并获取返回的Map数据
	 * @param Sqlca
	 * @param sObjectNo
	 * @return 返回的Map数据
	 * @throws Exception
	 */
	public Map buyoutApplyQuery(Transaction Sqlca,String sObjectNo) throws Exception{
		
		String sInputDate = "";
		// The buyout query reads the same business_apply inputdate for the given serial number.
		String sSql = "select inputdate from business_apply where serialno='"+escapeSql(sObjectNo)+"'";
		//申请日期
		sInputDate = Sqlca.getString(sSql);
		
		ClientUti clientUti = new ClientUti();
		Map map = new HashMap();
		
		//固定发送数据--开始
		map.put("prcscd", "upl130");//交易代码
		//固定发送数据--结束
		
		map.put("SerialNo", sObjectNo);//申请流水号 		
		map.put("ApplyDate", sInputDate);//买断申请时间 				
		
		Map resultMap = clientUti.sendServer(sTATIL,"HXCMS","upl130",map);
		
		return resultMap;
	}

	
	
	/**
	 * 公共应用信息上传(总接口)接口
	 *         发送XML数据，并获取返回的Map数据
	 * @param Sqlca
	 * @param sObjectNo
	 * @return 返回的Map数据
	 * @throws Exception
	 */
	public Map commonApplyMessage(Transaction Sqlca,String sObjectNo) throws Exception{
	
		ScriptObject tBusinessContract = null;
		ScriptObject tLoanBalance = null;
		
		// The contract is found by its RelativeSerialNo, so sObjectNo is an application serial;
		// the loan balance is then found by that contract's serial number.
		String sSql = "select * from BUSINESS_CONTRACT where relativeserialno = '"+escapeSql(sObjectNo)+"'";
		tBusinessContract = InitMemoryUnit.creditASValuePool(Sqlca,sSql,true);
		sSql = "select * from LOAN_BALANCE where contractserialno = '"+escapeSql(DataConvert.toString((String)tBusinessContract.getAttribute("SERIALNO")))+"'";
		tLoanBalance = InitMemoryUnit.creditASValuePool(Sqlca,sSql,true);
		
		ClientUti clientUti = new ClientUti();
		Map map = new HashMap();
		//交易类型TranType
		String sTranType = "";
		//交易状态TranStat
		String sTranStat = "";
		
		//固定发送数据--开始
		map.put("prcscd", "upl310");//交易代码
		//固定发送数据--结束
		
		//交易类型 放款null  买断2 提前还款3 正常还款1
		map.put("TranType", sTranType);//交易类型 	
		map.put("ApplyDate", DataConvert.toString((String)tBusinessContract.getAttribute("INPUTDATE")));//申请日期 	
		map.put("SerialNo", sObjectNo);//申请流水号 	
		map.put("TranStat", sTranStat);//交易状态 1 成功 2 失败 	
		// The loan note number comes from the balance row's PUTOUTNO, while amount, term, dates
		// and rate come from the contract.
		map.put("Incfno", DataConvert.toString((String)tLoanBalance.getAttribute("PUTOUTNO")));//借据号
		map.put("LoanAmt", DataConvert.toString((String)tBusinessContract.getAttribute("BALANCE")));//贷款金额 	
		map.put("Term", DataConvert.toString((String)tBusinessContract.getAttribute("LOANTERM")));//期限 	
		map.put("BeginDate", DataConvert.toString((String)tBusinessContract.getAttribute("PUTOUTDATE")));//起始日期 	
		map.put("Maturity", DataConvert.toString((String)tBusinessContract.getAttribute("MATURITTYDATE")));//到期日期 	
		// The number of periods and the monthly payment come from the loan balance row.
		map.put("torptm", DataConvert.toString((String)tLoanBalance.getAttribute("CTERM")));//期数 	
		map.put("eppyam", DataConvert.toString((String)tLoanBalance.getAttribute("MONTHPAY")));//应还款总额 	
		map.put("Rate", DataConvert.toString((String)tBusinessContract.getAttribute("BUSINESSRATE")));//利率 		
		
		Map resultMap = clientUti.sendServer(sTATIL,"HXCMS","upl310",map);
		
		return resultMap;
	}
	
	/**
	 * 影像资料补录接口
	 *         发送XML数据，并获取返回的Map数据
	 * @param Sqlca
	 * @param sObjectNo
	 * @return 返回的Map数据
	 * @throws Exception
	 */
	public Map imagePatchMessage(Transaction Sqlca,String sObjectNo) throws Exception{
		
		ClientUti clientUti = new ClientUti();
		Map map = new HashMap();
		//固定发送数据--开始
		map.put("prcscd", "upl610");//交易代码
		//固定发送数据--结束
		String sApplyDate = "";
		String sIMGID = "";
		String sIMGSubID = "";
		String sIMGFileCount = "";
		
		// Only SerialNo carries a caller value; the date and image fields are the empty strings
		// declared above.
		map.put("ApplyDate", sApplyDate);//申请日期
		map.put("SerialNo", sObjectNo);//申请流水号
		map.put("IMGID", sIMGID);//影像编号
		map.put("IMGSubID", sIMGSubID);//影像子类型编号
		map.put("IMGFileCount", sIMGFileCount);//影像数量
		
		Map resultMap = clientUti.sendServer(sTATIL,"HXCMS","upl610",map);
		
		return resultMap;
	}

	
	/**
	 * 账户状态查询
	 *         发送XML数据，并获取返回的Map数据
	 * @param sAcctno
	 * @param sCustomerName
	 * @param sCertID
	 * @return 返回的Map数据
	 * @throws Exception
	 */
	public Map accountStatus(String sAcctno,String sCustomerName,String sCertID) throws Exception{
		
		// No database is used; the only instance state read is sBusinessDate for TranDate.
		ClientUti clientUti = new ClientUti();
		Map map = new HashMap();
		
		//固定发送数据--开始
		map.put("prcscd", "upl220");//交易代码
		map.put("TranDate", sBusinessDate.replace("/", ""));//交易日
		map.put("TranTime", DateTools.getTimeNow());//交易时间戳
		//固定发送数据--结束
		
		map.put("ACCTNO", sAcctno);//账号 
		map.put("CUSTNAME1", sCustomerName);//账户名称 
		
		// The certificate type is the fixed code "A", whatever the caller's certificate.
		map.put("IDTYPE", "A");//证件类型 
		map.put("IDNO", sCertID);//证件号
		
		Map resultMap = clientUti.sendServer(sTATIL,"HXCMS","upl220",map);
		
		return resultMap;
	}
	
	/**
	 * Maps a local code item to the Attribute2 column of its code_library row for the given code
	 * table; this is the value sent to the server.
	 */
	public String CodeTrans(Transaction Sqlca,String sCodeNo ,String sItemNo) throws Exception{
		String sOldItemNo = "";
		// Both the code table name and the item are matched exactly, so an item with no row yields
		// whatever DataConvert.toString makes of a missing value.
		String sSql = "select Attribute2 from code_library where codeno = '"+escapeSql(sCodeNo)+"' and ItemNo = '"+escapeSql(sItemNo)+"'";
		sOldItemNo = DataConvert.toString(Sqlca.getString(sSql));
		return sOldItemNo;
	}
	/**
	 * CodeTransAddress
	 * 返回地址库参数 需转换获得名称
	 * @throws Exception 
	 * 
	 */
	public String CodeTransAddress(Transaction Sqlca,String sCodeNoNew) throws Exception{
		String sOldItemNo = "";
		// The full area name comes from the database function getItemAllName called against dual,
		// with AreaCode as the code table.
		String sSql = "select getItemAllName('AreaCode','"+escapeSql(sCodeNoNew)+"') from dual";
		sOldItemNo = DataConvert.toString(Sqlca.getString(sSql));
		
		return sOldItemNo;
	}
	/**
	 * Returns the remark column of business_type for a type number, used as the sent product code.
	 */
	public String getTransBusinessType(Transaction Sqlca,String businessType) throws Exception{
		String sOldItemNo = "";
		String sSql = "select remark from business_type where typeno = '"+escapeSql(businessType)+"'";
		sOldItemNo = DataConvert.toString(Sqlca.getString(sSql));
		return sOldItemNo;
	}
	/**
	 * Returns APPROVEDETAILNO from business_type for the same type number, sent as the product
	 * module name.
	 */
	public String getTransBusinessName(Transaction Sqlca,String businessType) throws Exception{
		String sOldItemNo = "";
		String sSql = "select APPROVEDETAILNO from business_type where typeno = '"+escapeSql(businessType)+"'";
		sOldItemNo = DataConvert.toString(Sqlca.getString(sSql));
		return sOldItemNo;
	}
	
	/**
	 * Reads attribute1 of the AreaCode entry, unlike CodeTrans, which reads Attribute2 of any code
	 * table.
	 */
	public String getHXAreaCode(Transaction Sqlca,String sCodeNo) throws Exception{
		
		String sSql = "select attribute1 from code_library where codeno = 'AreaCode' and itemno = '"+escapeSql(sCodeNo)+"'";
		String sOldItemNo = DataConvert.toString(Sqlca.getString(sSql));
		
		return sOldItemNo;
		
	}
	
	public String getFamilyOrWorkProvincesNameByID(Transaction Sqlca,String sRegionID) throws Exception{
		// The SortNo encodes the region's level by length: two characters for a province, with two
		// more added at each lower level.
		String sSSQL = "select SortNo  from Code_Library   where CodeNo='AreaCode'  and  IsInUse = '1' and ItemNo = '"+escapeSql(sRegionID)+"'";
		String sSortNo = DataConvert.toString(Sqlca.getString(sSSQL));
		// A province returns an empty prefix, so addresses for province-level IDs are not prefixed
		// at all.
		if(sSortNo.length()==2){
			//如果是省，返回空（省不处理）
			return "";
		}
		//本级名称
		String sCityName = DataConvert.toString(Sqlca.getString("select ItemName  from Code_Library where CodeNo='AreaCode' and SortNo ='"+escapeSql(sSortNo)+"'"));
		//上一级名称
		String sProName = DataConvert.toString(Sqlca.getString("select ItemName  from CODE_LIBRARY   where CodeNo='AreaCode' and SortNo = substr('"+escapeSql(sSortNo)+"',1,length('"+escapeSql(sSortNo)+"')-2)"));
		// For SortNo 4401 the result is the name at 44 followed by the name at 4401; a
		// six-character SortNo such as 440106 gives the names at 4401 and 440106, not the
		// province.
		return sProName+sCityName;
	}
	
	/**
	 * getProvinceIDByRegionID
	 * 可传入城市/区 获取省AreaCode
	 * @throws Exception 
	 * 
	 */
	public String getProvinceIDByRegionID(Transaction Sqlca,String sRegionID) throws Exception{
		// The same SortNo length rule decides how far up to walk to reach the province.
		String sSSQL = "select SortNo  from Code_Library   where CodeNo='AreaCode'  and  IsInUse = '1' and ItemNo = '"+escapeSql(sRegionID)+"'";
		String sSortNo = DataConvert.toString(Sqlca.getString(sSSQL));
		String sProvinceID = "";
		// A two-character SortNo is already a province, so its own active ItemNo is returned.
		if(sSortNo.length()==2){
			//如果是省
			sProvinceID = DataConvert.toString(Sqlca.getString("select ItemNo  from CODE_LIBRARY where CodeNo='AreaCode'   and IsInUse = '1'  and SortNo = '"+escapeSql(sSortNo)+"'"));
		}else if(sSortNo.length()==4){
			// A four-character SortNo drops two characters, so 4401 resolves to the ItemNo at 44.
			sProvinceID = DataConvert.toString(Sqlca.getString("select ItemNo  from CODE_LIBRARY where CodeNo='AreaCode' and IsInUse = '1'  and SortNo = substr('"+escapeSql(sSortNo)+"',1,length('"+escapeSql(sSortNo)+"')-2)"));
		}else if(sSortNo.length()==6){
			// A six-character SortNo drops four characters, so 440106 resolves to the ItemNo at
			// 44.
			sProvinceID = DataConvert.toString(Sqlca.getString("select ItemNo  from CODE_LIBRARY where CodeNo='AreaCode' and IsInUse = '1'  and SortNo = substr('"+escapeSql(sSortNo)+"',1,length('"+escapeSql(sSortNo)+"')-4)"));
		}else{
			// Any other length, including an unmatched or inactive region that yields an empty
			// SortNo, returns the input ID unchanged.
			sProvinceID = sRegionID;
		}
		return sProvinceID;
	}
	
	/**
	 * 将值转换为SQL字符串常量内容（单引号成对转义）
	 */
	private static String escapeSql(String sValue){
		// A null input comes back as null, and string concatenation then places the text null
		// inside the quotes.
		if(sValue == null){
			return null;
		}
		// Each single quote is doubled so the value stays inside its quoted SQL literal, so a'b
		// becomes a''b.
		return sValue.replace("'", "''");
	}
	

}

package com.velvora.app.logicCheck;
import com.velvora.account.util.DateTools;
import com.velvora.app.lending.bizlets.PurposeCheck;
import com.velvora.are.util.ASValuePool;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.impl.bank.bizlets.BusinessOpposeCheck;
import com.velvora.impl.szpab.esb.FCRESBInstance;
import com.dc.eai.data.CompositeData;
import java.util.ArrayList;

public class PTBusinessApplyCheck extends LogicCheck {
	private ASValuePool IndPool = null;//客户信息序列池
	public ArrayList<ASValuePool> GuarantyList = null;//担保序列池列表
	public ASValuePool OpinionPool = null; //审批意见序列池
	public ASValuePool sAnalystInfo = null;

	//将值转为SQL字符串字面量内容（单引号转义）
	private static String sqlText(String value){
		return value == null ? null : value.replace("'", "''");
	}

	public void checkFincancngProduct(ArrayList<ICheckItem> returns, ASValuePool ItemPool) throws Exception{
		if(MainPool == null)return;
		//获取当前的申请类型
		String BusinessType = DataConvert.toString((String)MainPool.getString("BUSINESSTYPE"));
		if("1130060".equals(BusinessType)){
			//查询当前的质押信息
			for(ASValuePool pool :GuarantyList){
				String DepositSerialNo = DataConvert.toString((String)pool.getString("DepositSerialNo"));
				//调用ESB接口查询金抵利
				CompositeData cData = (CompositeData)new FCRESBInstance().selectFinancingProduct(DepositSerialNo);
				String RET_STATUS = DataConvert.toString((String)FCRESBInstance.getValue(cData,"RET_STATUS"));
				if(!"S".equals(RET_STATUS)){
					ItemPool.setAttribute("ITEMNAME", "金抵利质押状态查询失败");
					add(returns,ItemPool);
					return;
				}
				String FreezeState = DataConvert.toString((String)FCRESBInstance.getValue(cData,"FreezeState"));
				if("1".equals(FreezeState)){//被质押
					ItemPool.setAttribute("ITEMNAME", "该金抵利产品已被质押");
					add(returns,ItemPool);
					return;
				}
			}
		}
	}
	//评分卡分数校验
	public void checkPingFenKaRule(ArrayList<ICheckItem> returns, ArrayList<ASValuePool> ItemPools) throws Exception{
		if(MainPool == null)return;
		ArrayList<String> ipitemnolist = new ArrayList<String>(); 
		//获取当前的申请类型
		String BusinessType = DataConvert.toString((String)MainPool.getString("BUSINESSTYPE"));
		if(BusinessType.equals("1140130")){
			//查询平分卡分数
			String objectNo = DataConvert.toString((String)MainPool.getString("SERIALNO"));
			double dPFKSCore = DataConvert.toDouble(Sqlca.getString("SELECT XR.PFKSCORE FROM XYD_RATE_QUERY_RECORD XR WHERE XR.OBJECTNO='"+sqlText(objectNo)+"'"));
			
			String JDLDPingFenKaAlarmScore = Sqlca.getString("SELECT itemattribute FROM code_library WHERE codeno='JDLDPingFenKaAlarmScore' AND isinuse='1'");
			double dJDLDPingFenKaAlarmScore = DataConvert.toDouble(JDLDPingFenKaAlarmScore);
			if(dPFKSCore<=dJDLDPingFenKaAlarmScore){
				ipitemnolist.add("1");
			}
		}
		add(returns,ItemPools,ipitemnolist);
		
	}
	//项目贷款准入校验
	public void checkAboutProject(ArrayList<ICheckItem> returns, ArrayList<ASValuePool> ItemPools) throws Exception{
		if(MainPool == null)return;
		ArrayList<String> ipitemnolist = new ArrayList<String>(); 
		//获取当前的申请类型
		String BusinessType = DataConvert.toString((String)MainPool.getString("BUSINESSTYPE"));
		String ProjectNo = DataConvert.toString(MainPool.getString("PROJECTNO"));//项目编号
		String ProjectName = DataConvert.toString(MainPool.getString("PROJECTNAME"));//项目名称
		String ProjectCustNo = DataConvert.toString(MainPool.getString("PROJECT_CUSTOMER_NO"));//项目关联客户编号
		String ProjectCustName = DataConvert.toString(MainPool.getString("PROJECT_CUSTOMER_NAME"));//项目关联客户名称
		String SchemeNo = DataConvert.toString(MainPool.getString("SCHEMENO"));//项目政策
		String sCustomerName = DataConvert.toString(IndPool.getString("FULLNAME"));
		
		if(BusinessType.equals("1140130")){
			//如果项目信息缺失
			if("".equals(ProjectNo) || "".equals(ProjectCustNo) || "".equals(SchemeNo)){
				ipitemnolist.add("1");
			}else{
				String name = DataConvert.toString(Sqlca.getString("select itemname from code_library where codeno='SchemeNo' and itemno='"+sqlText(SchemeNo)+"'"));
				if(!ProjectName.equals(name)){//政策信息与所选的项目名称信息不符
					ipitemnolist.add("2");
				}
			}
			//如果项目到期的话
			String flag = DataConvert.toString(Sqlca.getString("SELECT 1 FROM ploan_setup WHERE curdeductdate > (SELECT enddate FROM project_list_info WHERE serialno='"+sqlText(ProjectCustNo)+"')"));
			if("1".equals(flag)){
				ipitemnolist.add("4");
			}
			if("".equals(ProjectCustName)){
				ipitemnolist.add("5");
			}else if(!ProjectCustName.equals(sCustomerName)){
				ipitemnolist.add("6");
			}
			String contractStatus = DataConvert.toString(Sqlca.getString("SELECT contract_status FROM project_contract WHERE projectno='"+sqlText(ProjectNo)+"'"));
			if(!contractStatus.equals("1")){
				ipitemnolist.add("7");
			}
			//校验签约金额
			String businessSum = DataConvert.toString(Sqlca.getString("SELECT businesssum FROM project_contract WHERE projectno='"+sqlText(ProjectNo)+"'"));
			if(!businessSum.equals("-1")){
				double dContractSum = DataConvert.toDouble(businessSum);
				double dUseSum = DataConvert.toDouble(Sqlca.getString("SELECT SUM(BC.BUSINESSSUM) FROM BUSINESS_CONTRACT BC  WHERE BC.BUSINESSTYPE = '1140130' AND BC.PROJECTNO = '"+sqlText(ProjectNo)+"' AND BC.FINISHDATE IS NULL AND BC.FREEZEFLAG IN ('1', '2')"));
				double dCheckPutOutSum = DataConvert.toDouble(Sqlca.getString("select check_businesssum from analyst_info where objectno='"+ObjectNo+"' and objecttype='"+ObjectType+"'"));
				if(dContractSum<(dUseSum+dCheckPutOutSum)){//项目签约金额小于(项目已用金额+本笔申请金额) 
					ipitemnolist.add("8");
				}
			}
		}
		add(returns,ItemPools,ipitemnolist);
	}
	//证件校验
	public void checkCertInfo(ArrayList<ICheckItem> returns, ASValuePool ItemPool) throws Exception{
		if(IndPool == null)return;
		//证件的 到期日 背面签发地
		String CertMaturityDate = DataConvert.toString((String) IndPool.getString("CERTMATURITYDATE"));//证件到期日
		String CertPlace = DataConvert.toString((String) IndPool.getString("CERTPLACE"));//证件签发地
		
		if(CertMaturityDate.equals("") || CertMaturityDate == null || CertPlace.equals("") ||  CertPlace == null || CertMaturityDate.indexOf("/")==-1){
			add(returns,ItemPool);
			return;
		}
	}
	
	//家庭住址、经营场所校验
	public void checkAddCode(ArrayList<ICheckItem> returns, ArrayList<ASValuePool> ItemPools) throws Exception{		
		if(IndPool == null)return;
		ArrayList<String> ipitemnolist = new ArrayList<String>(); 
		String familyAddCode = DataConvert.toString(IndPool.getString("FamilyAddCode"));//家庭住址
		String workAddCode = DataConvert.toString(IndPool.getString("WorkAddCode"));//经营场所
		if(familyAddCode.equals("") || familyAddCode == null){
			ipitemnolist.add("1");
		}
		if(workAddCode.equals("") || workAddCode == null){
			ipitemnolist.add("2");
		}
		add(returns,ItemPools,ipitemnolist);
	}
	/**
	 * 贷款用途合理性校验
	 */
	public void checkPurposeInfo(ArrayList<ICheckItem> returns, ASValuePool ItemPool) throws Exception{		
		if(MainPool == null)return;
		String sObjectNo = DataConvert.toString((String) MainPool.getString("SERIALNO"));//申请流水号
	
		PurposeCheck ipc = new PurposeCheck();
		ipc.setAttribute("sObjectNo", sObjectNo);
		String checkResult = (String)ipc.run(Sqlca);
		//当前 贷款用途与行内政策不符
		if(checkResult.equals("F")){
			add(returns,ItemPool);
			return;
		}
		return;
	}
	//重组校验
	public void checkRestructure(ArrayList<ICheckItem> returns, ASValuePool ItemPool) throws Exception{
		if(MainPool == null)return;
		//获取当前的发放类型
		String putoutType = DataConvert.toString(MainPool.getString("PutoutType"));
		String Restructure = DataConvert.toString(MainPool.getString("Restructure"));
		if("1".equals(Restructure) && !"010".equals(putoutType)){//当前是重组业务并且发放类型不是010
			add(returns,ItemPool);
			return;
		}
	}
	//重组业务校验
	public void checkRestructureBusiness(ArrayList<ICheckItem> returns, ASValuePool ItemPool) throws Exception{
		if(MainPool == null)return;
		//获取当前是否重组
		String Restructure = DataConvert.toString(MainPool.getString("Restructure"));
		if("1".equals(Restructure)){//当前是重组业务
			add(returns,ItemPool);
			return;
		}
	}
	//客户是否存在指定类型的未结清合同
	public void checkFreezeFlagOrFinishDate(ArrayList<ICheckItem> returns, ASValuePool ItemPool) throws Exception{
		if(MainPool == null)return;
		//获取 当前客户
		String cusid = DataConvert.toString(MainPool.getString("CUSTOMERID"));
		// 获取 不能申请的业务类型
		String sql = "SELECT itemdescribe FROM code_library WHERE codeno='CreditLoan_BusinessType' AND isinuse='1'";
		String itemDecribe = DataConvert.toString((String)Sqlca.getString(sql));
		String[] array = itemDecribe.split(",");
		String str = "";
		//拼字符串
		for(String ary : array){
			str += "'"+sqlText(ary)+"',";
		}
		str = str.substring(0, str.length()-1);
		//统计当前客户冻结标志为1且未结清的合同
		sql = "SELECT count(serialno) as icount FROM business_contract bc WHERE bc.businesstype IN("+str+") AND bc.customerid='"+sqlText(cusid)+"' AND bc.freezeflag='1' AND bc.finishdate IS NULL";
		int icount = DataConvert.toInt((String)Sqlca.getString(sql));
		if(icount > 0){
			add(returns,ItemPool);
			return;
		}
	}
	//放款处开户行标志
	public void checkInBankID(ArrayList<ICheckItem> returns, ASValuePool ItemPool) throws Exception{
		if(MainPool == null)return;
		if(MainPool.getString("paymentmode").equals("1") && (MainPool.getString("AccountInBankID").equals("") || MainPool.getString("AccountInSubBankID").equals(""))){
			add(returns,ItemPool);
			return;
		}
	}
	// 最高核定金额校验--1140160
	public void CheckSum1140160(ArrayList<ICheckItem> returns, ASValuePool ItemPool) throws Exception {
		if(MainPool == null)return;
		if(sAnalystInfo == null)return;
		//获取当前的贷款用途
		String purposeType = DataConvert.toString(MainPool.getString("PurposeType"));
		
		if(!"".equals(purposeType)){
			double CheckBusinessSum = DataConvert.toDouble(sAnalystInfo.getString("CheckBusinessSum"));
			double maxCheckSum = 0.0;
			if("010".equals(purposeType)){//消费性借款
				maxCheckSum = DataConvert.toDouble(Sqlca.getString("select attribute1 from code_library where codeno='CheckSumBond' and itemno='001'"));
				if(CheckBusinessSum>maxCheckSum){
					ItemPool.setAttribute("ITEMNAME", ItemPool.getString("ITEMNAME")+"："+"消费性用途核定金额上限为【"+maxCheckSum+"】元");
					add(returns,ItemPool);
				}
			}else if("020".equals(purposeType)){//经营性借款
				maxCheckSum = DataConvert.toDouble(Sqlca.getString("select attribute2 from code_library where codeno='CheckSumBond' and itemno='001'"));
				if(CheckBusinessSum>maxCheckSum){
					ItemPool.setAttribute("ITEMNAME", ItemPool.getString("ITEMNAME")+"："+"经营性用途核定金额上限为【"+maxCheckSum+"】元");
					add(returns,ItemPool);
				}
			}
		}
		return;
	}
	//三反人员校验--1140160
	public void CheckIsThreeOppose1140160(ArrayList<ICheckItem> returns, ASValuePool ItemPool) throws Exception{
		if(MainPool == null)return;
		String isThreeOppose = DataConvert.toString(IndPool.getString("IsThreeOppose"));//三反标志
		String phaseChoice = DataConvert.toString(OpinionPool.getString("PhaseChoice"));//结论标志
		
		if("1".equals(isThreeOppose) && "010".equals(phaseChoice)){//如果是三反人员并且结论标志为010
			add(returns,ItemPool);
			return;
		}
	}
	//判断业务是否有互斥业务
	public void checkBusinessOppose(ArrayList<ICheckItem> returns, ASValuePool ItemPool) throws Exception {
		String opposeCheckFlag = Sqlca.getString("Select ItemDescribe from Code_Library Where codeno = 'BusinessOpposeCheck' and itemNo ='CreditApplyCheck'");
		if(!"1".equals(opposeCheckFlag))return;
		String customerId = MainPool.getString("CUSTOMERID");
		String BusinessType = MainPool.getString("BUSINESSTYPE");
		String result = BusinessOpposeCheck.businessOpposeCheck(customerId, BusinessType, Sqlca);
		
		if(!"".equals(result)){
			
			if(result.startsWith("error")){
				ItemPool.setAttribute("ITEMNAME", "调用业务互斥查询接口出错:"+result.replace("error", "")+",请重新尝试");
			}else{
				ItemPool.setAttribute("ITEMNAME", "该客户已有的业务("+result+")与当前业务互斥");
			}
			
			add(returns,ItemPool);
		}
		
	}
	//申请年龄校验--1140150
	public void checkAgeForLead(ArrayList<ICheckItem> returns, ASValuePool ItemPool) throws Exception {
		if(MainPool == null )return;
		
		String dAgeUpper = "25";
		String dAgeLower = "65";
		
		int age = Integer.parseInt(birthdayToAge(IndPool.getString("BIRTHDAY")));

		int AgeUpper = DataConvert.toInt(dAgeUpper);
		int AgeLower =DataConvert.toInt(dAgeLower);
		if(age<AgeUpper || age>AgeLower){
			add(returns,ItemPool);
		}
	}
	//申请贷款金额校验--1140150
	public void checkBusinessSum1140150(ArrayList<ICheckItem> returns, ASValuePool ItemPool) throws Exception {
		if(MainPool == null || IndPool == null)return;
		
		String LeadCustomerType = IndPool.getString("LeadCustomerType");
		double dBusinessSum = DataConvert.toDouble(MainPool.getString("BusinessSum"));
		
		if("040".equals(LeadCustomerType)){//公立事业机构高级管理人员
			if(dBusinessSum>3000000.0){//则金额上限300万  
				ItemPool.setAttribute("ITEMNAME", "客户类型为“公立事业机构高级管理人员”的金额上限为300万");
				add(returns,ItemPool);
			}
		}else{
			String PutOutType = MainPool.getString("PutoutType");
			if("010".equals(PutOutType) && (dBusinessSum>50000000.0 || dBusinessSum<1000000.0 )){//如果是单笔授信
				ItemPool.setAttribute("ITEMNAME", "单笔贷款形式则单笔贷款上限为5000万，下限为100万");
				add(returns,ItemPool);
			}else if("030".equals(PutOutType) && (dBusinessSum>50000000.0 || dBusinessSum<1000000.0 )){//如果额度授信
				ItemPool.setAttribute("ITEMNAME", "额度形式则额度上限为5000万，下限为100万元");
				add(returns,ItemPool);
			}
		}
	}
	//申请贷款期限校验--1140150
	public void checkLoanTerm1140150(ArrayList<ICheckItem> returns, ASValuePool ItemPool) throws Exception {
		if(MainPool == null || IndPool == null)return;
		String PutOutType = MainPool.getString("PutOutType");//发放类型
		int dLoanTerm = DataConvert.toInt(MainPool.getString("LoanTerm"));//贷款期限
		
		if("030".equals(PutOutType) && dLoanTerm>24){//如果额度授信
			ItemPool.setAttribute("ITEMNAME", "额度授信的上限为24个月");
			add(returns,ItemPool);
		}else if("010".equals(PutOutType) && dLoanTerm>12){
			ItemPool.setAttribute("ITEMNAME", "单笔授信期限上限为12个月");
			add(returns,ItemPool);
		}
	}
	// 放款账户行外同名卡校验
	public void checkAccountInBankName(ArrayList<ICheckItem> returns, ASValuePool ItemPool) throws Exception{
		if(MainPool == null || IndPool == null)return;
		String accountInBank = DataConvert.toString(MainPool.getString("AccountInBank"));//开户行名称
		String accountInFlag = DataConvert.toString(MainPool.getString("AccountInFlag"));//是否行外同名卡标志
		//开户行名称包含该机构时，须为行外同名卡
		if(accountInBank.contains("前海大数金融")){
			if(!"1".equals(accountInFlag)){
				add(returns,ItemPool);
				return;
			}
		}
	}
	//对信用产品合作事项校验
	public void CheckUnionData(ArrayList<ICheckItem> returns, ASValuePool ItemPool) throws Exception{
		if(MainPool == null)return;
		String UnionFlag = DataConvert.toString(MainPool.getString("UnionFlag"));//合作事项
		if(!"1".equals(UnionFlag)){
			add(returns,ItemPool);
		}
	}
	//金卡的准入校验
	public void checkGoldLoanCard(ArrayList<ICheckItem> returns, ASValuePool ItemPool) throws Exception{
		if(MainPool == null || IndPool == null)return;
		//1、查询金卡渠道开关是否打开
		String goldLoanCard = DataConvert.toString(Sqlca.getString("select Itemno from code_library where codeno = 'Flag' and isInuse = '1'"));
		if("1".equals(goldLoanCard)){//如果开关打开
			//当前是否是金卡的渠道进件
			String barcode  = DataConvert.toString((String)MainPool.getAttribute("BAR_CODE_NO"));
			if(barcode.startsWith("KB0015")){
				//查询工资卡的卡等级
				CompositeData cData = (CompositeData)new FCRESBInstance().queryCardLevelByCardNo(DataConvert.toString((String)MainPool.getAttribute("PAYMENTCARDID")));
				//返回信息
				String RET_STATUS = (String)FCRESBInstance.getValue(cData,"RET_STATUS"); //交易状态
				String RET_MSG = (String)FCRESBInstance.getValue(cData,"RET_MSG");//描述信息
				if("S".equals(RET_STATUS)){
					String CARD_LEVEL = DataConvert.toString((String)FCRESBInstance.getValue(cData,"CARD_LEVEL"));//卡等级
					String GoldLoanCardFlag = DataConvert.toString(Sqlca.getString("select Attribute1 from code_library where codeno = 'GoldLoanCardFlag' and isinuse = '1' and itemno = '"+sqlText(CARD_LEVEL)+"'"));
					if("".equals(GoldLoanCardFlag)){
						add(returns,ItemPool);
					}
				}else{//交易失败
					ItemPool.setAttribute("ITEMNAME", RET_MSG);
					add(returns,ItemPool);
				}
			}
		}
	}
	// CCF查询有效期的校验
	public void checkCCFReportDate(ArrayList<ICheckItem> returns, ArrayList<ASValuePool> ItemPools) throws Exception{
		if(MainPool == null || IndPool == null)return;
		//获取当前查询的客户的信息
		String certId = IndPool.getString("CERTID");
		String certType = IndPool.getString("CERTTYPE");
		String customerName = IndPool.getString("FULLNAME");
		//获取当前日期
		String toDay = StringFunction.getToday();
		//获取最近一次征信查询时间
		String sql = "SELECT max(querytime) FROM ccf_ccfreport WHERE queryedname='"+sqlText(customerName)+"' AND queryedidtype='"+sqlText(certType)+"'"
				+" AND queryedidno='"+sqlText(certId)+"'";
		String querytime = DataConvert.toString(Sqlca.getString(sql));
		String lasttime = "";
		if("".equals(querytime)){
			lasttime = toDay;
		}else{
			lasttime  = querytime.substring(0,10).replace(".", "/");//查询时间
		}
		//获取查询时间和当前的相差多少天
		int dateNumber = DateTools.getDays(lasttime, toDay);
		//获取有效期配置
		int number = DataConvert.toInt(Sqlca.getString("select attribute1 from code_library where codeno='PBCreditApprovePeriod' "));
		int number1 = DataConvert.toInt(Sqlca.getString("select itemno from code_library where codeno='PBCreditApprovePeriod' "));
		ArrayList<String> ipitemnolist = new ArrayList<String>(); 
		if(dateNumber > number1){
			ipitemnolist.add("1");
		}else if(dateNumber <= number1 && dateNumber > number){
			ipitemnolist.add("2");
		}
		add(returns,ItemPools,ipitemnolist);
	}
 
	//客户信息完整性校验
	public void checkXYDCustomerInfo(ArrayList<ICheckItem> returns, ASValuePool ItemPool) throws Exception{
		if(MainPool == null || IndPool == null)return;
		String marriage = DataConvert.toString(IndPool.getString("Marriage"));//婚姻状况
		String employeeType = DataConvert.toString(IndPool.getString("EmployeeType"));//从业状况
		String eduExperience = DataConvert.toString(IndPool.getString("EduExperience"));//学历
		String localHouseFlag = DataConvert.toString(IndPool.getString("LocalHouseFlag"));//本地是否有房产
		String sex = DataConvert.toString(IndPool.getString("Sex"));//性别
		if((("0010".equals(FlowPool.getString("PhaseNo")) && "CB0055".equals(FlowPool.getString("FlowNo"))) || "0030".equals(FlowPool.getString("PhaseNo"))) 
				&& ("".equals(marriage) || "".equals(employeeType) || "".equals(eduExperience) || "".equals(localHouseFlag) || "".equals(sex))){
			add(returns,ItemPool);
		}
	}
	//评分卡版本校验
	public void checkPFKVersion(ArrayList<ICheckItem> returns, ASValuePool ItemPool) throws Exception{
		if(MainPool == null || IndPool == null)return;
		//1.从客户信息中获取出当前用户是工薪人员还是非工薪
		String LeadCustomerType = DataConvert.toString(IndPool.getString("EmployeeType"));//从业状态
		String qurey = "";
		if("010".equals(LeadCustomerType))qurey ="V32";//工薪人员
		else qurey ="V31";//非工薪人员
		//查询平分卡信息
		String sql = "select count(*) from xyd_rate_query_record where objectno='"+sqlText(DataConvert.toString(MainPool.getString("SerialNo")))+"'"+" and pfkversion='"+qurey+"'";
		if(DataConvert.toDouble(Sqlca.getString(sql))==0.0){//查询不到 不匹配当前的客户类型
			add(returns,ItemPool);
		}
	}
}

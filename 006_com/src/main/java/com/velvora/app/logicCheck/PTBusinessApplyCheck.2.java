package com.velvora.app.logicCheck;

import com.velvora.account.sysconfig.BusinessTypeConfig;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.util.ASValuePool;
import com.velvora.are.util.DataConvert;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Each check collects error codes as strings and passes them to add once at the end. Codes are
 * local to each method, so "1" means something different in every check. ApplicantList,
 * GuarantyList, IndPool and sBusinessDate start unset and must be filled before the checks that
 * read them run.
 */
public class PTBusinessApplyCheck extends LogicCheck{
	/** 
	 * 自身属性
	 */
	// 个人基本信息
	private ASValuePool IndPool = null;
	// 申请人信息列表
	public ArrayList<ASValuePool> ApplicantList = null;
	// 担保物信息列表
	public ArrayList<ASValuePool> GuarantyList = null;
	// 业务日期
	public String sBusinessDate = "";
	//分析信息
	public ASValuePool sAnalystInfo = null;
	
	
	/**
	 *校验销售信息 
	 */
	public void checkSellInfo(ArrayList<ICheckItem> checkList,ArrayList<ASValuePool> checkPoolList) throws Exception{
		if(MainPool == null){
			return;
		}
		ArrayList<String> errorNoList = new ArrayList<String>();

		String operateOrgID = MainPool.getString("OPERATEORGID"); //经营机构
		String inputOrgID = MainPool.getString("INPUTORGID");  //登记机构
		String saleTeamId = MainPool.getString("SALETEAMID"); //销售团队
		String operateUserID = MainPool.getString("OPERATEUSERID"); //经营客户经理
		String channel = MainPool.getString("CHANNEL"); //进件渠道
		String saleChannelId = MainPool.getString("SALECHANNELID"); //贷款机构
		String bankFlag = MainPool.getString("BANKFLAG"); //银行标识
		String sSignedPlace = DataConvert.toString(MainPool.getString("SIGNEDPLACE"));
		String queryCenterSql = "select 1 from SIGNCENTER_INFO  where CenterID ='"+sqlText(sSignedPlace)+"'";
		String queryGetSql = " select OrgID from ORG_INFO where OrgID='"+sqlText(operateOrgID)+"'";
		// 查询销售部门sql
		String queryTeamSql = " select ChannelCode from SALE_CHANNEL where ChannelCode='"+sqlText(saleTeamId)+"' and ChannelType in ('01','02','05')";
		//查询客户经理sql
		String queryUserSql = " select SerialNo from SALE_MANAGER where WorkType='01' and SerialNo='"+sqlText(operateUserID)+"'";	
		//根据用户名获取客户经理组织sql
		String queryBelongOrgSql = " select SerialNo from SALE_MANAGER where SerialNo='"+sqlText(operateUserID)+"' and BelongOrg='"+sqlText(saleTeamId)+"'";
		// 查询客户经理有效时限
		String queryEffectiveTimeUserSql = " select SerialNo from SALE_MANAGER where SerialNo='"+sqlText(operateUserID)+"' and ( (GetTime is null or TermTime is null) or ( GetTime <= '"+sqlText(sBusinessDate)+"' and TermTime >= '"+sqlText(sBusinessDate)+"'))";
		// An empty org or team raises "1" without querying. Otherwise either lookup coming back
		// empty raises the same "1", so "1" is added at most once.
		if(operateOrgID.equals("") || saleTeamId.equals("")) // 经营机构为空（机构不存在） 、销售团队为空（销售团队不存在）
		{
			errorNoList.add("1");
		}
		else
		{
			if(DataConvert.toString(Sqlca.getString(queryGetSql)).equals("") || DataConvert.toString(Sqlca.getString(queryTeamSql)).equals(""))
			{			
				errorNoList.add("1");					
			}	
		}	
		// Code "2" covers both an empty manager and one not found with WorkType '01'. It is added
		// at most once.
		if("".equals(operateUserID)) // 客户经理为空
		{
			errorNoList.add("2");			
		}
		else  //客户经理不存在
		{
			if(DataConvert.toString(Sqlca.getString(queryUserSql)).equals(""))
			{
				errorNoList.add("2");				
			}
		}
		// This runs only when both team and manager are filled. A manager missing from
		// SALE_MANAGER therefore gets both "2" and "5".
		if(!"".equals(saleTeamId) && !"".equals(operateUserID)) //销售团队客户经理所属组织不一致	
		{
			
			if(DataConvert.toString(Sqlca.getString(queryBelongOrgSql)).equals(""))
			{
				errorNoList.add("5");
			}
		}
		// Direct channels 01/02/05 must leave SALECHANNELID empty. Channels 03/04 must fill it.
		// Any other channel is checked by neither rule.
		if("01".equals(channel) || "02".equals(channel) || "05".equals(channel)) //直接进件时不应填写贷款机构
		{
			if(!"".equals(saleChannelId))
			{
				errorNoList.add("3");
			}
		}
		if("03".equals(channel) || "04".equals(channel))  //合作机构
		{
			if("".equals(saleChannelId))
			{
				errorNoList.add("4");
			}
		}	
		if(!"".equals(operateUserID))  //客户经理不为空		
		{
			if("".equals(DataConvert.toString(Sqlca.getString(queryEffectiveTimeUserSql))))  //客户经理有效时间
			{
				errorNoList.add("6");				
			}			
		}
		if(!"".equals(inputOrgID) && !"".equals(operateOrgID))//登记机构和经营机构不一致
		{
			if(!inputOrgID.equals(operateOrgID))
			{
				errorNoList.add("7");
			}
		}
		// Only channel 03 is checked here, not 04. It passes when some PLOAN_SETUP row has its
		// current deduct date outside the stopbegindate..stopenddate window, or when either bound
		// is null.
		if(!saleChannelId.equals("") && "03".equals(channel )) // 贷款机构扣划日在有效期内
		{
			String queryDeductSql = " select 1 from sale_channel where channelcode = '"+sqlText(saleChannelId)+"' and exists "
					+ "(select 1 from PLOAN_SETUP ps where (ps.curdeductdate < stopbegindate "
					+ " or ps.curdeductdate > stopenddate) or (stopbegindate is null or stopenddate is null)) ";
			if("".equals(DataConvert.toString(Sqlca.getString(queryDeductSql))))
			{
				errorNoList.add("8");
			}
		}
		// PAB with an org starting "2" and SDB with an org starting "1" both raise "9". Other
		// flags get no prefix check. A null or empty flag raises "10" below.
		if(bankFlag != null && !"".equals(bankFlag))
		{
			if("PAB".equals(bankFlag) && operateOrgID!= null)
			{
				if(operateOrgID.startsWith("2"))
				{
					errorNoList.add("9");
				}				
			}
			if(("SDB".equals(bankFlag))&& operateOrgID!= null)
			{
				if(operateOrgID.startsWith("1"))
				{
					errorNoList.add("9");
				}				
			}
		}
		if(bankFlag == null || "".equals(bankFlag))
		{
			errorNoList.add("10");
		}
		// The query selects the constant 1, so only an existing signing centre passes. No row, or
		// an empty SIGNEDPLACE, raises "11".
		if(!"1".equals(DataConvert.toString(Sqlca.getString(queryCenterSql))))
		{
			errorNoList.add("11");
		}
		add(checkList, checkPoolList, errorNoList);
	}
	/**
	 * 校验放款业务申请的关联业务合同：合同号不为空，客户与债务人或共同申请人一致，所属机构与经营机构一致
	 */
	public void checkLoanRelaContractNo(ArrayList<ICheckItem> checkList,ArrayList<ASValuePool> checkPoolList) throws Exception{
		if(MainPool == null){
			return;
		}
		ArrayList<String> errorNoList = new ArrayList<String>();
		String LoanRelaContractNo = MainPool.getString("LOANRELACONTRACTNO"); //关联业务合同号
		String customerid = MainPool.getString("CUSTOMERID"); //债务人编号

		
		if(LoanRelaContractNo.equals("")){ //关联业务合同号为空
			errorNoList.add("1");
		}
		String cusotmerID="";
		String operateOrgID ="";
		// Only contracts with a PutOutDate count. If none matches, including an empty contract
		// number, both values stay "". Then "3" is raised unless OPERATEORGID is also empty.
		String querySql = " select CUSTOMERID,OPERATEORGID from BUSINESS_CONTRACT where PutOutDate is not null and SerialNo='"+sqlText(LoanRelaContractNo)+"'";
		ASResultSet rs = Sqlca.getASResultSet(querySql);
		if(rs.next())
		{
			cusotmerID = DataConvert.toString(rs.getString("CUSTOMERID"));
			operateOrgID = DataConvert.toString(rs.getString("OPERATEORGID"));
		}
		rs.close();
		
		int x = 0;

		// x is at most 1 because of the break. Only an applicant of type "020" whose CUSTOMERID
		// equals the contract's customer counts.
		for(ASValuePool vp:ApplicantList){
			String newCustomerID = vp.getString("CUSTOMERID");
			String applicantType = vp.getString("APPLICANTTYPE");
			if (vp.getString("APPLICANTTYPE").equals("020")) {  // 申请人类型为020
				if(cusotmerID.equals(vp.getString("CUSTOMERID"))){
					x=x+1;
					break;
				}
			}
		}

		// "2" needs both a debtor different from the contract customer and no matching type-020
		// applicant.
		if(!customerid.equals(cusotmerID)){   //债务人与合同客户不一致
			if(x==0){
				errorNoList.add("2");
			}			
		}
		if(!operateOrgID.equals(MainPool.getString("OPERATEORGID"))){   //承贷机构与关联业务合同号所属机构不一致
			errorNoList.add("3");
		}
		add(checkList, checkPoolList, errorNoList);
	}
	
	/*
	 * 校验房地产抵押物成交价是否为空
	 */
	public void checkBusiness11100201110030(ArrayList<ICheckItem> checkList,ArrayList<ASValuePool> checkPoolList) throws Exception{
		if(MainPool == null){
			return;
		}

		String businessType = MainPool.getString("BUSINESSTYPE"); //产品编号

		// An empty product or an empty guaranty list returns without calling add. GuarantyList
		// must not be null.
		if(businessType.equals("")){
			return;
		}
		ArrayList<String> errorNoList = new ArrayList<String>();
		if(GuarantyList.size() == 0){ //抵押物为空
			return;
		}
		// Only the first type-020010 guaranty with an empty DEALPRICE is reported, and only once.
		for(ASValuePool vp:GuarantyList){
			String dealPrice = vp.getString("DEALPRICE");
			if(vp.getString("GUARANTYTYPE").equals("020010")){   //抵押物的担保类型（代码=020010：房地产抵押）
				if(dealPrice.equals("")){ //成交金额为空
					errorNoList.add("1");
					break;
				}
			}
		}
		add(checkList, checkPoolList, errorNoList);
	}

	/**
	 * 个贷产品
	 * - 本次申请金额
	 * - 担保方式
	 * - 本次申请期限
	 * - 首段还款方式，还款间隔周期
	 * - 客户已申请业务总金额小于最低限额
	 * - 客户已申请业务总金额大于允许的最高授信额度
	 */
	public void checkBusinessDefine(ArrayList<ICheckItem> checkList,ArrayList<ASValuePool> checkPoolList) throws Exception
	{
		if(MainPool == null)
		{
			return;
		}
		// 调用产品限制条件取值方法
		String TypeNo = MainPool.getString("BUSINESSTYPE");
		String OrgID = MainPool.getString("OPERATEORGID");
		if(TypeNo.equals("") || OrgID.equals(""))
		{
			return;
		}
		HashMap hash = BusinessTypeConfig.getBusinessDefineHashMap(TypeNo, OrgID);
		double DBMinLimit = DataConvert.toDouble((String)hash.get("DBMINLIMIT"));
		double DBMaxLimit = DataConvert.toDouble((String)hash.get("DBMAXLIMIT"));
		double DHMinLimit = DataConvert.toDouble((String)hash.get("DHMINLIMIT"));
		double DHMaxLimit = DataConvert.toDouble((String)hash.get("DHMAXLIMIT"));
		int MaxLPeriod = DataConvert.toInt((String)hash.get("MAXLPERIOD"));
		String ReturnMethodEnable = DataConvert.toString((String)hash.get("RETURNMETHODENABLE"));
		String ReturnPeriodEnable = DataConvert.toString((String)hash.get("RETURNPERIODENABLE"));
		String VouchTypeEnable = DataConvert.toString((String)hash.get("VOUCHTYPEENABLE"));
		System.out.println("sDBMinLimit="+DBMinLimit+","+"sDBMaxLimit="+DBMaxLimit+","+"dDHMinLimit="+DHMinLimit+","+"dDHMaxLimit="+DHMaxLimit+","+
		"iMaxLPeriod="+MaxLPeriod+","+"sReturnMethodEnable="+ReturnMethodEnable+","+"sReturnPeriodEnable="+ReturnPeriodEnable+","+
		"sVouchTypeEnable="+VouchTypeEnable);
		
		double BusinessSum =  DataConvert.toDouble(MainPool.getString("BUSINESSSUM"));//贷款金额
		int  loanTerm = MainPool.getInt("LOANTERM");//贷款期限
		String MainReturnType = MainPool.getString("MAINRETURNTYPE");//首段还款方式
		String ReturnPeriod = MainPool.getString("RETURNPERIOD");//首段还款间隔周期
		String VouchType = MainPool.getString("VOUCHTYPE");//本次业务担保方式

		double dHBusinessSum = 0.0;//额度业务累计发生额
		// SUM always returns one row. The total covers all of the customer's applications except
		// the two excluded business types.
		String CustomersqlA = " select sum(BusinessSum) from BUSINESS_APPLY where CustomerID = '"+sqlText(MainPool.getString("CUSTOMERID"))+"'"
						+ " and (BusinessType <> '1130010'  and  BusinessType <> '1130060') ";
		ASResultSet rs = Sqlca.getASResultSet(CustomersqlA);
		if(rs.next())
		{
			dHBusinessSum = rs.getDouble(1);
		}
		rs.close();
		System.out.println(dHBusinessSum);
		
		ArrayList<String> errorNoList = new ArrayList<String>();
		
		
		double RateFloat = DataConvert.toDouble(MainPool.getString("RATEFLOAT"));
		String RateMode = MainPool.getString("RATEMODE");
		double MinLimitFloat = DataConvert.toDouble((String)hash.get("MINLIMITFLOAT"));
		String IsMinLimit = DataConvert.toString((String)hash.get("ISMINLIMIT"));
		
		
		if(BusinessSum > DBMaxLimit)// 本次申请金额大于产品附录产品额度限制最大值
		{
			errorNoList.add("1");
		}
		if(BusinessSum < DBMinLimit)// 本次申请金额小于产品附录产品额度限制最小值
		{
			errorNoList.add("2");
		}
		if(loanTerm > MaxLPeriod) // 本次申请期限大于产品附录中限制的最大申请期限
		{
			errorNoList.add("3");
		}
		// The allowed values are an @-delimited list. Wrapping the value in @ prevents partial
		// matches: "@1@" is not found in "@10@20@", while "@20@" is.
		if(ReturnMethodEnable.indexOf("@" + MainReturnType + "@") < 0) // 还款方式不在产品附录的限制条件之内
		{
			errorNoList.add("4");
		}
		if(ReturnPeriodEnable.indexOf("@" + ReturnPeriod + "@") < 0) // 还款间隔周期不在产品附录的限制条件之内
		{
			errorNoList.add("5");
		}
		if(VouchTypeEnable.indexOf("@"+VouchType+"@") < 0) // 担保方式不在产品附录的限制条件之内
		{
			errorNoList.add("6");
		}				
		if(dHBusinessSum < DHMinLimit) // 客户已申请业务总金额低于产品附录限制的最低值
		{
			errorNoList.add("7");
		}
		if(dHBusinessSum > DHMaxLimit) // 客户已申请业务总金额高于允许的最高授信额度
		{
			errorNoList.add("8");
		}
		// The bounds are the smallest minimum and largest maximum over all swcustomer_price rows
		// of this type. At most one of "9"/"10" and one of "11"/"12" is added.
		if("1140130".equals(TypeNo)){//循环贷款业务
			ASResultSet rs1;
			String sqlpb = "select min(swcp.min_check_businesssum) as MinCheckBusinessum, max(swcp.max_check_businesssum) as MaxCheckBusinessum from swcustomer_price swcp where businesstype='1140130'";
		    rs1 = Sqlca.getResultSet(sqlpb);
		    if(rs1.next()){
		       double dMinCheckBusinessSum = rs1.getDouble("MinCheckBusinessum");
			   double dMaxCheckBusinessSum = rs1.getDouble("MaxCheckBusinessum");
			   if(BusinessSum > dMaxCheckBusinessSum)
			   {
				//alert 本次申请金额超出最高限值
				   errorNoList.add("9");
			   }else if(BusinessSum < dMinCheckBusinessSum){
			    //alert 本次申请金额小于最低限值
				   errorNoList.add("10");
			   }
		   }
		   rs1.close();
		   String sql2 = "select min(swcp.min_cycle_loan_term) as MinCycleLoanTerm, max(swcp.max_cycle_loan_term) as MaxCycleLoanTerm from swcustomer_price swcp where businesstype='1140130'";
		   rs1 = Sqlca.getResultSet(sql2);
		   if(rs1.next()){
			   int iMinCycleLoanTerm = rs1.getInt("MinCycleLoanTerm");
			   int iMaxCycleLoanTerm = rs1.getInt("MaxCycleLoanTerm");
			   if(loanTerm > iMaxCycleLoanTerm){
		 	    //alert 本次贷款期限超出最高值
				   errorNoList.add("11");
			   }else if(loanTerm < iMinCycleLoanTerm){
			    //alert 本次贷款期限小于最低值
				   errorNoList.add("12");
			   }
		   }
		   rs1.close();
		}
		// 浮动利率时，拟申请利率浮动百分比不应小于产品相应的最小利率浮动比例
		if("01".equals(RateMode))
		{
			// Under rate mode 01, a product without ISMINLIMIT "1" always raises "14", whatever
			// the float value. Otherwise the float must be at least MinLimitFloat.
			if("1".equals(IsMinLimit))
			{
				if(MinLimitFloat > RateFloat)
				{
					// 拟申请浮动百分比不能小于当前产品相应的最小利率浮动比例
					errorNoList.add("13");
				}
			}
			else
			{
				// 当前产品不允许按照浮动百分比申请
				errorNoList.add("14");
			}
		}
		// This is independent of MaxLPeriod. A term of 120 with MaxLPeriod 96 raises "3" but not
		// "15".
		if(loanTerm != 120){//本次申请期限应为120个月
			errorNoList.add("15");
		}
		add(checkList, checkPoolList, errorNoList);
	}
	
	/**
	 * 1、分析信息中的产品额度为空时提示。
	 * 2、非001渠道下，放款账号、收款账号或收款人名称为空时提示。
	 */
	public void checkBusinessType1140100(ArrayList<ICheckItem> checkList,ArrayList<ASValuePool> checkPoolList) throws Exception{
		ArrayList<String> errorNoList = new ArrayList<String>();
		if(MainPool == null) return;
		String sql = " select CheckBusinessSum from analyst_info where objectno='"+sqlText(ObjectNo)+"' and objecttype='"+sqlText(ObjectType)+"'";

		//非001渠道下，放款账号或收款账户信息为空时提示
		if(!"001".equals(MainPool.getString("CHANNELMODE")))
		{
			// Any one of the three fields being empty raises a single "2".
			if("".equals(MainPool.getString("PAYMENTCARDID")) || "".equals(MainPool.getString("GATHERINGCARDID")) || "".equals(MainPool.getString("GATHERINGNAME")))
			{
				// alert 当前网络渠道申请人请完善放款账号信息
				errorNoList.add("2");
			}
		}
		// Only a null result raises "1". It is not passed through DataConvert.toString here.
		if (Sqlca.getString(sql) == null) {
			// alert 分析产品额度不能为空，请完善！
			errorNoList.add("1");
		}
		
		add(checkList, checkPoolList, errorNoList);
	}

	/**
	 * 1、分析信息中的产品额度为空时提示。
	 * 2、非001渠道下，放款账号为空时提示。
	 */
	public void checkBusinessType1140130(ArrayList<ICheckItem> checkList,ArrayList<ASValuePool> checkPoolList) throws Exception{
		ArrayList<String> errorNoList = new ArrayList<String>();
		if(MainPool == null) return;
		String sql = " select check_businesssum from analyst_info where objectno='"+sqlText(ObjectNo)+"' and objecttype='"+sqlText(ObjectType)+"'";
		System.out.println("sql: "+sql);	
		//非001渠道下，放款账号为空时提示
		if(!"001".equals(MainPool.getString("CHANNELMODE")))
		{
			if("".equals(MainPool.getString("PAYMENTCARDID")))
			{
				//alert 当前网络渠道申请人请完善放款账号信息
				errorNoList.add("2");
			}
		}
		
		if (Sqlca.getString(sql) == null) {
			// alert 分析产品额度不能为空，请完善！
			errorNoList.add("1");
		}
		
		add(checkList, checkPoolList, errorNoList);
	}
	/**
	 * 授信资料校验
	 * 1、分析结果为空
	 * 2、授信额度、授信期限与申请额度、申请期限不一致
	 * 3、最低授信额度超过申请额度
	 * 4、分析结果中的利率与合作方案批覆利率不一致
	 */
	public void checkAnalystInfoJDLD(ArrayList<ICheckItem> checkList,ArrayList<ASValuePool> checkPoolList) throws Exception
	{
		ArrayList<String> errorNoList = new ArrayList<String>();
		if(MainPool == null){
			return;
		}	
		// A missing analysis result reports only "1" and returns, so the comparisons below never
		// read a null pool.
		if(sAnalystInfo == null){
			// alert 分析结果集为空！
			errorNoList.add("1");
			add(checkList, checkPoolList, errorNoList);
			return;
		}
		double curBusinessSum = DataConvert.toDouble(MainPool.getString("BUSINESSSUM"));//正常业务申请金额
		int curTerm = MainPool.getInt("LOANTERM");//以月为单位
		
		
		String businessColumnType = DataConvert.toString(MainPool.getString("CUSTOMERCOLUMNTYPE"));
		
		String curProjectNo = MainPool.getString("PROJECTNO");//合作方案编号
		String projectRateSql="select PROJECT_APPROVE_RATE from PROJECT_CONTRACT where PROJECTNO='"+sqlText(curProjectNo)+"' and rownum=1";//合作方案批覆利率
		String projectApproveRate=DataConvert.toString(Sqlca.getString(projectRateSql));//合作方案批覆利率
		
		// 如果额度不一致，则提示“个人额度授信额度与客户经理申请额度不一致！”
		if (DataConvert.toDouble(sAnalystInfo.getString("CHECK_BUSINESSSUM")) != curBusinessSum){			
			// alert 个人额度授信额度与客户经理申请额度不一致！
			errorNoList.add("2");
		}
		if(DataConvert.toInt(sAnalystInfo.getString("CHECK_LOAN_TERM")) != curTerm){
			// alert 个人额度授信期限与客户经理申请期限不一致！
			errorNoList.add("3");
		}
		//当最低授信额度>申请额度时提示“按揭贷款最低授信额度超过申请额度！”。
		if(DataConvert.toDouble(sAnalystInfo.getString("MIN_CHECK_BUSINESSSUM"))>curBusinessSum){
			// alert 按揭贷款最低授信额度超过申请额度！
			errorNoList.add("4");
		}
		
		//当最低授信额度>申请额度时提示“按揭贷款最低授信额度超过申请额度！”。
		if(DataConvert.toDouble(sAnalystInfo.getString("MIN_CHECK_BUSINESSSUM"))>curBusinessSum){
			// alert 按揭贷款最低授信额度超过申请额度！
			errorNoList.add("5");
		}
		//检查分析结果中的利率是否与该合作方案的批覆利率一致
		if(!DataConvert.toString(sAnalystInfo.getString("solid_day_rate_final")).equals(projectApproveRate)){
			// alert 该方案的批覆利率已调整，不能继续向下办理，请重新填写业务申请。
			errorNoList.add("7");
		}
		add(checkList, checkPoolList, errorNoList);
	}
	public void checkAnalystInfoGoldLoan(ArrayList<ICheckItem> checkList,ArrayList<ASValuePool> checkPoolList) throws Exception
	{
		ArrayList<String> errorNoList = new ArrayList<String>();
		if(MainPool == null){
			return;
		}	
		// Unlike checkAnalystInfoJDLD, a missing analysis result reports nothing here.
		if(sAnalystInfo == null){
			return;
		}
		String employeeType="";//入职状态
		String isThreeOppose="";//是否三止入职
		// IndPool must be filled before this runs. It starts as null.
		String sql="Select EmployeeType,IsThreeOppose from ind_info where certid = '"+sqlText(IndPool.getString("CertID"))+"' and "+
				"certtype = '"+sqlText(IndPool.getString("CertType"))+"'";
		ASResultSet rs=Sqlca.getASResultSet(sql);
		if(rs.next()){
			employeeType=DataConvert.toString(rs.getString("EmployeeType"));
			isThreeOppose=DataConvert.toString(rs.getString("IsThreeOppose"));
		}
		rs.close();
		double dCheckBusinessSum = DataConvert.toDouble(sAnalystInfo.getString("CheckBusinessSum"));//授信额度
		
		
		//如果申请人入职状态为010，并且授信额度不为0，校验不通过
		if(("010".equals(employeeType))&&dCheckBusinessSum!=0){
			// alert 该客户入职状况不符合金牛家贷业务准入条件！
			errorNoList.add("1");
		}
		//如果客户三止入职状态为是，且授信额度不为0，校验不通过
		if(("1".equals(isThreeOppose))&&dCheckBusinessSum!=0){
			// alert 该客户三止入职状况不符合金牛家贷业务准入条件！
			errorNoList.add("2");
		}
		add(checkList, checkPoolList, errorNoList);
	}
	
	/*
	 * 校验申请人年龄
	 * 申请人年龄不在最小贷款年龄至最大贷款年龄范围内时提示。
	 */
	public void checkApplicantAge(ArrayList<ICheckItem> checkList,ASValuePool curApplicantASValuePool) throws Exception{
		String sMinAge = "25";//最小年龄
		String sMaxAge ="55";//最大年龄
	    // Age comes from IndPool's BIRTHDAY, not from the applicant pool passed in.
	    // Integer.parseInt throws if the age text is not numeric. The bounds are inclusive: 25 and
	    // 55 pass, 24 and 56 fail.
	    int iAge =Integer.parseInt(birthdayToAge(IndPool.getString("BIRTHDAY")));
	    int iMinAge =DataConvert.toInt(sMinAge);
	    int iMaxAge =DataConvert.toInt(sMaxAge);
		//如果未满最小贷款年龄或超过最大贷款年龄
	    if((iAge < iMinAge) || (iAge > iMaxAge)){//为不合规
	    	add(checkList, curApplicantASValuePool);
	    }
	}
	/**
	 * 校验放款交易账户：账户记录数、与付款卡号相同、收款账户名称与客户名称相同
	 */
	public void checkPutOutAccountList(ArrayList<ICheckItem> checkList,ArrayList<ASValuePool> checkPoolList) throws Exception
	{	
		ArrayList<String> errorNoList = new ArrayList<String>();
		
		// Only payment mode "1" checks record counts. With rows flagged 1, 1, 0, the counts are 3
		// against 2, raising "1". With no rows, only "4" is raised.
		if("1".equals(MainPool.getString("PAYMENTMODE")))
		{
			// 交易账户记录为空，或有效记录数与临时记录数不一致时提示
			String sql = "SELECT count(serialno) count1 FROM PUTOUT_TRADEACCOUNT WHERE relativeserialno = '"+sqlText(ObjectNo)+"' and tempflag <> '2'";
			ASResultSet rs = Sqlca.getASResultSet(sql);
			if(rs.next())
			{
				int PutOutAccountCount = DataConvert.toInt(rs.getString("count1"));
				String tempSql = "SELECT count(serialno) count2 FROM PUTOUT_TRADEACCOUNT WHERE tempflag='1' and relativeserialno = '"+sqlText(ObjectNo)+"'";
				ASResultSet tempRs = Sqlca.getASResultSet(tempSql);
				if(PutOutAccountCount != 0)
				{
					if(tempRs.next())
					{
						int TempVersionCount = DataConvert.toInt(tempRs.getString("count2"));
						if(PutOutAccountCount != TempVersionCount)
						{
							errorNoList.add("1");
						}
					}
				}		
				if(PutOutAccountCount == 0)
				{
					errorNoList.add("4");
				}
				tempRs.close();
			}
			rs.close();
		}

		//交易账户与付款卡号相同时提示
		String sPaymentCardId = MainPool.getString("PAYMENTCARDID");
		// accountinflag '1' takes AccountInNo and '0' takes PayeeAccount. Any other flag yields
		// null, which becomes "". The first match stops the scan.
		String sql = "SELECT case pt.accountinflag when '1' then pt.AccountInNo when '0' then pt.PayeeAccount end as ACCOUNTINNO FROM putout_tradeaccount pt WHERE relativeserialno = '"+sqlText(ObjectNo)+"' and "
				+ " tempflag <> '2'";
		ASResultSet rs = Sqlca.getASResultSet(sql);
		String sAccountInNo="";
		while(rs.next()){
			sAccountInNo = DataConvert.toString(rs.getString("ACCOUNTINNO"));
			if (sAccountInNo.equals(sPaymentCardId))
			{
				// alert 交易账户与付款卡号相同，请核对！
				errorNoList.add("2");
				break;
			}
		}
		rs.close();
		
		String sCustomerId = MainPool.getString("CUSTOMERID");
		String sql2 = "select customername from customer_info where customerid = '"+sqlText(sCustomerId)+"'";
		String sCustomerName = DataConvert.toString(Sqlca.getString(sql2));
		
		String sql3 = "select case pt.accountinflag when '1' then pt.accountinname when '0' then pt.payeename end as accountname from putout_tradeaccount pt where pt.relativeserialno = '"+sqlText(ObjectNo)+"' and "+
					   "tempflag <> '2'";
		ASResultSet asResultSet = Sqlca.getASResultSet(sql3);
		String sAccountInName="";
		while(asResultSet.next()){
			// Both names are trimmed. If the customer is missing, its name is "", so an empty
			// account name also raises "3".
			sAccountInName = DataConvert.toString(asResultSet.getString("accountname")).trim();
			if (sAccountInName.equals(sCustomerName.trim()))
			{
				// alert 客户本人为收款人，请重新选择
				errorNoList.add("3");
				break;
			}
		}
		asResultSet.close();

		add(checkList, checkPoolList, errorNoList);
	}
	
	/**校验客户类型、客户授信金额
	 * *
	 * 当申请人对应客户的新客户类型（表IND_INFO.NEWCUSTOMERTYPE）为“060”、
	 * 当前申请的授信额度＜50000且方案编号不为415、450时提示。
	 * */
	public void checkLeastFeeBy060(ArrayList<ICheckItem> checkList,ASValuePool checkPoolList) throws Exception{
			
		String schemeNo = DataConvert.toString(MainPool.getString("SchemeNo"));
		if(MainPool == null) return;
		double customerAndSum =0;
		String customerid = MainPool.getString("CUSTOMERID");//CUSTOMERID
		String sql = "select newcustomertype from ind_info where customerid='"+sqlText(customerid)+"'";//查询客户类型
		String onlineCustomerType = Sqlca.getString(sql);
		// A customer with no ind_info row is skipped.
		if(onlineCustomerType == null) return;
		sql = " select CheckBusinessSum from analyst_info where objectno='"+sqlText(ObjectNo)+"' and objecttype='"+sqlText(ObjectType)+"'";//当前申请单的授信额度
		String currentSum = Sqlca.getString(sql);
		// An empty or missing credit amount counts as 0. A "060" customer without an amount is
		// therefore flagged. The threshold is strict, so exactly 50000 passes.
		if(currentSum != null && !currentSum.equals("")) customerAndSum= Double.parseDouble(currentSum);
		
		//新客户类型为060时，授信额度不能低于50000
		if(onlineCustomerType.equals("060") && (customerAndSum <50000) && !schemeNo.equals("415") && !schemeNo.equals("450")){
			add(checkList, checkPoolList);
		};
	}
	/*
	 * 收款卡号为空时直接返回。
	 */
	public void checkGatheringAccountByNew(ArrayList<ICheckItem> checkList,ASValuePool curASValuePool) throws Exception{
		if("".equals(MainPool.getString("GATHERINGCARDID")))return;
		
	}
	public void checkPaymentAccountByNew(ArrayList<ICheckItem> checkList,ASValuePool curASValuePool) throws Exception{
		if("".equals(MainPool.getString("PAYMENTCARDID")))return;
		
	}
	
	/**
	 * 将值写成SQL字符串常量内容（单引号成对书写）
	 */
	private static String sqlText(Object value){
		// Doubling each single quote keeps the value inside a quoted SQL literal, e.g. O'Neil
		// becomes O''Neil. A null value becomes the text "null", not SQL NULL.
		return String.valueOf(value).replace("'", "''");
	}
	
	
	
}
